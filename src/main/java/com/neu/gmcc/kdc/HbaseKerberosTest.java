/*
 * Logs in to a Kerberos-secured HBase cluster from a keytab, then repeats forever: count the
 * tables, check one fixed table, write one test cell to it and wait about a minute. The security
 * configuration is given to UserGroupInformation before the keytab login so that the login runs in
 * Kerberos mode. The first exception stops the loop.
 */
package com.neu.gmcc.kdc;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.log4j.Logger;

public class HbaseKerberosTest
{
    public static final Logger logger = Logger.getLogger(HbaseKerberosTest.class);
    public static void main( String[] args ) {


        try {
            Config.parseLog4jConfigXML("conf/log4j.xml");

            Configuration configuration = HBaseConfiguration.create();

            String zk = "host178.corp.example:2181,host177.corp.example:2181,host176.corp.example:2181,host175.corp.example:2181,host188.corp.example:2181";
            String znode ="/hbase-secure";
            configuration.set("hbase.zookeeper.quorum", zk);
            configuration.set("zookeeper.znode.parent", znode);

            configuration.set("hadoop.security.authentication", "kerberos");
            configuration.set("hbase.security.authentication", "kerberos");
            configuration.set("hbase.master.kerberos.principal", "hbase/host175.corp.example@CORP.EXAMPLE");
            // _HOST is filled in with each region server's own host name, so one pattern covers
            // every server.
            configuration.set("hbase.regionserver.kerberos.principal", "hbase/_HOST@CORP.EXAMPLE");

            UserGroupInformation.setConfiguration(configuration);

            UserGroupInformation.loginUserFromKeytab("hbase-cluster175@CORP.EXAMPLE","/etc/security/keytabs/hbase.headless.keytab");
            logger.info("-------------- hbase kerberos login success--------------------");
            HBaseAdmin admin = new HBaseAdmin(configuration);


            while (true) {

                TableName[] tables = admin.listTableNames();

                logger.info("=========Hbase table's size:" + tables.length);


                if (admin.tableExists("MLTE_S1U_HTTP_20170418")) {
                    logger.info("table: MLTE_S1U_HTTP_20170418  is exist...");
                }
                HTable htable = new HTable(configuration,"MLTE_S1U_HTTP_20170418");
                // The row key is the current time in milliseconds as an 8-byte long, so each pass
                // writes a new row.
                Put put = new Put(Bytes.toBytes(System.currentTimeMillis()));
                put.add("C".getBytes(), "VALUES".getBytes(), "hbase kerberos test".getBytes());
                htable.put(put);
                htable.close();
                logger.info("put msg to hbase success...");


                // Twenty sleeps of 3000 ms give a pause of 60 seconds between passes.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(3000);
                }
            }
        }catch(Exception e){
            // The stack trace goes only to standard error, and the logged line carries no
            // exception details.
            e.printStackTrace();
            logger.error("-------------hbase kerberos error----------");
        }





    }

}
