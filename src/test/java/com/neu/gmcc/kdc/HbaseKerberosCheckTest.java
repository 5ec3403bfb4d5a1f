/*
 * Runs HbaseKerberosTest.main on a thread of its own and waits for its success message in the log.
 * It then reads the table back through an HBase client configured for Kerberos and passes if any
 * scanned row holds the expected bytes in C:VALUES.
 */
package com.neu.gmcc.kdc;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.client.HTable;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.util.Bytes;
import org.junit.Test;

/** HbaseKerberosTest against the HBase stand-in (stubs/Hbase.java). */
public class HbaseKerberosCheckTest {
    @Test(timeout = 150000)
    public void putsARowIntoTheTable() throws Exception {
        // Read before main starts; its Bytes.toBytes form becomes the scan's inclusive start row.
        long started = System.currentTimeMillis();
        // Attached before the thread starts, so no message logged by main can be missed.
        Logged logged = Logged.on(HbaseKerberosTest.class);
        // Running main on its own thread lets the test wait on its log and later interrupt it.
        Thread main = new Thread(() -> HbaseKerberosTest.main(new String[0]));
        main.start();
        logged.await("put msg to hbase success...");

        Configuration conf = HBaseConfiguration.create();
        conf.set("hbase.zookeeper.quorum", "host175.corp.example");
        conf.set("zookeeper.znode.parent", "/hbase-secure");
        conf.set("hbase.security.authentication", "kerberos");
        conf.set("hbase.master.kerberos.principal", "hbase/host175.corp.example@CORP.EXAMPLE");
        conf.set("hbase.regionserver.kerberos.principal", "hbase/_HOST@CORP.EXAMPLE");
        boolean found = false;
        try (HTable table = new HTable(conf, "MLTE_S1U_HTTP_20170418");
                ResultScanner rows = table.getScanner(new Scan(Bytes.toBytes(started)))) {
            for (Result row : rows) {
                // The |= keeps found true once any row matches. A row without C:VALUES yields
                // null, which Arrays.equals treats as unequal.
                found |= Arrays.equals(Bytes.toBytes("hbase kerberos test"), row.getValue(Bytes.toBytes("C"), Bytes.toBytes("VALUES")));
            }
        }
        assertTrue("no row put", found);
        // Reached only after the assertion passes; join then blocks until main's thread ends.
        main.interrupt();
        main.join();
    }
}
