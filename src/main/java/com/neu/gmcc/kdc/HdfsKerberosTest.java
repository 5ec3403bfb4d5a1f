/*
 * Connects to a high-availability HDFS nameservice using a Kerberos keytab login, then lists the
 * files under one dated output directory and writes a small test file there. main builds the
 * configuration, logs in and opens the FileSystem. checkHdfs then does the listing and the write.
 * If main fails, the failure is logged and checkHdfs is not reached.
 */
package com.neu.gmcc.kdc;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.LocatedFileStatus;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RemoteIterator;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.log4j.Logger;

public class HdfsKerberosTest {
    public static final Logger logger = Logger.getLogger(HdfsKerberosTest.class);
    public static void main(String[] args) {
        FileSystem hdfs=null;
        String rootDir="hdfs://testcluster/apps/terrace/";
        try{
            Config.parseLog4jConfigXML("conf/log4j.xml");
            String url ="hdfs://testcluster/apps/terrace/power";
            String haName = "testcluster";
            String nn1 = "node01.cluster.example:8020";
            String nn2 = "node02.cluster.example:8020";

            Configuration config=new Configuration();
            config.set("fs.file.impl", "org.apache.hadoop.fs.LocalFileSystem");
            config.set("fs.hdfs.impl", "org.apache.hadoop.hdfs.DistributedFileSystem");
            config.set("fs.defaultFS", url);
            config.set("dfs.nameservices", haName);
            // The two logical namenodes are each mapped to an RPC address below, and the failover
            // provider picks whichever one is active.
            config.set("dfs.ha.namenodes." + haName, "nn1,nn2");
            config.set("dfs.namenode.rpc-address." + haName + ".nn1", nn1);
            config.set("dfs.namenode.rpc-address." + haName + ".nn2", nn2);

            config.set("dfs.client.failover.proxy.provider." + haName, "org.apache.hadoop.hdfs.server.namenode.ha.ConfiguredFailoverProxyProvider");

            config.set("hadoop.security.authentication","kerberos");
            // _HOST is replaced with each server's host name, so one pattern fits both namenodes.
            config.set("dfs.namenode.kerberos.principal","nn/_HOST@CLUSTER.EXAMPLE");
            config.set("dfs.datanode.kerberos.principal","dn/_HOST@CLUSTER.EXAMPLE");
            config.set("dfs.journalnode.kerberos.principal","jn/_HOST@CLUSTER.EXAMPLE");


            // This must come before the keytab login so that the login uses Kerberos.
            UserGroupInformation.setConfiguration(config);
            UserGroupInformation.loginUserFromKeytab("storm@CLUSTER.EXAMPLE","/data/terrace/storm.keytab");
            hdfs = FileSystem.get(config);
            checkHdfs(hdfs,rootDir);


        }catch(Exception e){
            logger.error("connection error,",e);
        }
    }

    /**
     * Joins rootDir and a fixed dated path as plain strings. Errors are logged here and are not
     * passed to the caller.
     */
    public static void checkHdfs(FileSystem hdfs ,String rootDir){
              try{
                  String path="/access/output/MLTE_S1U_HTTP/20170323";
                  Path hdfspath = new Path(rootDir+path);

                  logger.info(">>>>>>>>>>>>>>>>>>>>>>>start scan hdfspath:" + hdfspath);
                  // The recursive listing yields files only. If the directory is missing, the call
                  // throws and the write below is skipped.
                  RemoteIterator<LocatedFileStatus> iterator = hdfs.listFiles(hdfspath, true);
                  while (iterator.hasNext()) {
                      LocatedFileStatus lfs=iterator.next();
                      logger.info("-----------file:" + lfs.getPath().getName());
                  }
                  logger.info("<<<<<<<<<<<<<<< end scan hdfs file");

                  logger.info("start write file>>>>>>>>>>>");

                  Path file = new Path(hdfspath+"/"+"test_hdfs_kerberos.dat");

                  // create replaces any existing file with this name, so repeated runs leave one
                  // copy.
                  FSDataOutputStream dos = hdfs.create(file);
                  // The platform default charset is used. Closing the writer also closes the HDFS
                  // stream, which finishes the file.
                  Writer writer = new BufferedWriter(new OutputStreamWriter(dos));
                  writer.write("Test hdfs kerberos!");
                  logger.info("write hdfs success,file:"+file);
                  writer.close();

              }catch(Exception e){
                  logger.error("hdfs excute error,",e);
              }



    }

}
