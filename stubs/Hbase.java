/*
 * Stand-in for the cluster's secure HBase: a LocalHBaseCluster of hbase-server 1.7.2 (one master, one region
 * server) on the local file system, Kerberos on, using the ZooKeeper on 2181 under /hbase-secure.
 * Use: Hbase KEYTAB DIR, the keytab of hbase/host175.corp.example. Creates table MLTE_S1U_HTTP_20170418 (family C)
 * and prints READY.
 */
import java.io.File;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.LocalHBaseCluster;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.security.UserGroupInformation;

public class Hbase {
    public static void main(String[] args) throws Exception {
        String principal = "hbase/host175.corp.example@CORP.EXAMPLE";
        Configuration conf = HBaseConfiguration.create();
        conf.set("hbase.rootdir", new File(args[1]).toURI().toString());
        conf.set("hbase.zookeeper.quorum", "localhost");
        conf.set("zookeeper.znode.parent", "/hbase-secure");
        conf.setBoolean("hbase.localcluster.assign.random.ports", false);
        conf.setBoolean("hbase.procedure.store.wal.use.hsync", false);
        // Local files lack hflush/hsync, which a cluster on HDFS has; this check is turned off so
        // HBase starts anyway.
        conf.setBoolean("hbase.unsafe.stream.capability.enforce", false);
        conf.set("hadoop.security.authentication", "kerberos");
        conf.set("hbase.security.authentication", "kerberos");
        for (String server : new String[] {"master", "regionserver"}) {
            conf.set("hbase." + server + ".kerberos.principal", principal);
            conf.set("hbase." + server + ".keytab.file", args[0]);
        }
        UserGroupInformation.setConfiguration(conf);
        UserGroupInformation.loginUserFromKeytab(principal, args[0]);
        LocalHBaseCluster cluster = new LocalHBaseCluster(conf, 1, 1);
        cluster.startup();
        Admin admin = ConnectionFactory.createConnection(conf).getAdmin();
        HTableDescriptor table = new HTableDescriptor(TableName.valueOf("MLTE_S1U_HTTP_20170418"));
        table.addFamily(new HColumnDescriptor("C"));
        admin.createTable(table);
        System.out.println("READY");
    }
}
