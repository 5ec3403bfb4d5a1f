/*
 * Sets a Kerberos configuration file, runs HdfsKerberosTest.main to completion, and waits until
 * each of three file names has been logged. It then opens the file the program is expected to have
 * written, through a Kerberos-configured HDFS client, and checks its text.
 */
package com.neu.gmcc.kdc;

import static org.junit.Assert.assertEquals;

import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.Test;

/** HdfsKerberosTest against the HDFS stand-in (stubs/Hdfs.java), which seeds the directory it scans. */
public class HdfsKerberosCheckTest {
    @Test(timeout = 150000)
    public void listsTheDirectoryAndWritesAFile() throws Exception {
        // Set before main runs, so Kerberos realm lookups use this file; the path resolves against
        // the working directory.
        System.setProperty("java.security.krb5.conf", "stubs/run/krb5-cluster.conf");
        Logged logged = Logged.on(HdfsKerberosTest.class);
        // Called on the test thread, so main must return before any await begins.
        HdfsKerberosTest.main(new String[0]);
        for (String file : new String[] {"part-00000", "part-00001", "part-00002"}) {
            logged.await("-----------file:" + file);
        }

        Configuration conf = new Configuration();
        conf.set("hadoop.security.authentication", "kerberos");
        conf.set("dfs.namenode.kerberos.principal", "nn/_HOST@CLUSTER.EXAMPLE");
        FileSystem hdfs = FileSystem.get(URI.create("hdfs://node01.cluster.example:8020"), conf);
        byte[] written = new byte[100];
        try (FSDataInputStream in = hdfs.open(new Path("/apps/terrace/access/output/MLTE_S1U_HTTP/20170323/test_hdfs_kerberos.dat"))) {
            // A single read must return all 19 bytes of the text. On an empty file the read
            // returns -1 and the String constructor throws.
            assertEquals("Test hdfs kerberos!", new String(written, 0, in.read(written)));
        }
    }
}
