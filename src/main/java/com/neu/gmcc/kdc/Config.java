/*
 * Holds the property keys the programs read, and loads conf/conf.properties from the working
 * directory once into a shared static Properties that later calls reuse. It also applies a log4j
 * XML file.
 */
package com.neu.gmcc.kdc;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.xml.DOMConfigurator;

public class Config {
    public static final String KAFKA_PRODUCER_TOPIC="kafka.producer.topic";
    public static final String KAFKA_CONSUMER_TOPIC="kafka.consumer.topic";
    public static final String KAFKA_ZOOKEEPER_LIST="kafka.zookeeper.list";
    public static final String KAFKA_GROUP_ID="kafka.group.id";
    public static final String KAFKA_BROKER_LIST="kafka.broker.list";
    public static final String SECURITY_PROTOCOL="security.protocol";
    public static final String LOGIN_CONFIG="java.security.auth.login.config";
    public static final String KRB5_CONF = "java.security.krb5.conf";
    public static final String JAVAX_AUTH_CREDSONLY= "javax.security.auth.useSubjectCredsOnly";
    public static final String KAFKA_MSG="kafka.msg";




    /**
     * Stays null until the first call to getProperties.
     */
    private static Properties prop = null;
    /**
     * Callers run this before logging so that later logger output follows the XML file.
     */
    public static void parseLog4jConfigXML(String path) throws Exception {
        DOMConfigurator.configure(path);
    }
    public static Properties getProperties() {
        if(prop == null) {
            prop = new Properties();
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream("conf/conf.properties"));
                prop.load(in);
            } catch(Exception e) {
                System.out.println(e.getMessage());
                return null;
            } finally {
                // Closing runs on both success and failure. A close error is printed but does not
                // change the result.
                try {
                    if(in != null) in.close();
                } catch(Exception e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        return prop;
    }
}
