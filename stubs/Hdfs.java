/*
 * Stand-in for the cluster's secure HDFS: a MiniDFSCluster of hadoop-minicluster 2.10.2, NameNode on 8020 and one
 * DataNode, Kerberos on, both as nn/node01.cluster.example. Use: Hdfs KEYTAB DIR, the keytab of that principal.
 * Seeds /apps/terrace/access/output/MLTE_S1U_HTTP/20170323 with a few files, opens it to storm, prints READY.
 */
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.security.UserGroupInformation;

public class Hdfs {
    public static void main(String[] args) throws Exception {
        String principal = "nn/node01.cluster.example@CLUSTER.EXAMPLE";
        Configuration conf = new Configuration();
        conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, args[1]);
        conf.set("hadoop.security.authentication", "kerberos");
        for (String server : new String[] {"namenode", "datanode"}) {
            conf.set("dfs." + server + ".kerberos.principal", principal);
            conf.set("dfs." + server + ".keytab.file", args[0]);
        }
        conf.set("dfs.namenode.rpc-bind-host", "0.0.0.0");
        conf.setBoolean("dfs.block.access.token.enable", true);
        // Unlike a real secure DataNode, which needs privileged ports or SASL, this one runs on
        // ordinary ports.
        conf.setBoolean("ignore.secure.ports.for.testing", true);
        conf.set("dfs.data.transfer.protection", "");
        conf.setBoolean("dfs.webhdfs.enabled", false);
        UserGroupInformation.setConfiguration(conf);
        MiniDFSCluster cluster = new MiniDFSCluster.Builder(conf).nameNodePort(8020).numDataNodes(1)
                .checkDataNodeHostConfig(true).build();
        FileSystem fs = cluster.getFileSystem();
        Path dir = new Path("/apps/terrace/access/output/MLTE_S1U_HTTP/20170323");
        for (String file : new String[] {"part-00000", "part-00001", "hour01/part-00002"}) {
            fs.create(new Path(dir, file)).close();
        }
        fs.setOwner(dir, "storm", null);
        System.out.println("READY");
    }
}
