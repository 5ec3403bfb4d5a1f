package com.neu.gmcc.kdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.BeforeClass;
import org.junit.Test;

/** The three Kafka jobs against the stand-in broker (stubs/stubs.sh); messages are sent over its plain-text port. */
public class KafkaConsumerKdcTest {
    private static Logged configured;
    private static Logged fixed;
    private static KafkaProducer<String, String> producer;

    @BeforeClass
    public static void listen() {
        // Attached once for all tests and never cleared, so each test awaits text of its own.
        configured = Logged.on(GdKafkaConsumerKdc.class);
        fixed = Logged.on(KafkaConsumerKdc.class);
        Properties props = new Properties();
        props.put("bootstrap.servers", "host176.corp.example:9092");
        props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
        producer = new KafkaProducer<>(props);
    }

    /** Sends text to the topic every half second from now on: a consumer that starts late still gets one. */
    private static void keepSending(String topic, String text) {
        // Never stopped: being a daemon, it ends with the JVM.
        daemon(() -> {
            while (true) {
                producer.send(new ProducerRecord<String, String>(topic, text));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    /** The mains consume until a poll fails: each runs on a thread of its own. */
    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        // Daemon, so a main that never stops polling does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** A message with no value fails the poll: the main closes its consumer and ends instead of polling it again. */
    private static void endsOnNoValue(Thread main, String topic) throws InterruptedException {
        producer.send(new ProducerRecord<String, String>(topic, (String) null));
        // Up to a minute; still alive after that means the main went on polling.
        main.join(60000);
        assertFalse(main.isAlive());
    }

    @Test(timeout = 150000)
    public void configuredConsumerLogsItsTopicOverKerberosOrPlainText() throws Exception {
        Properties conf = Config.getProperties();
        daemon(() -> GdKafkaConsumerKdc.main(new String[0]));
        keepSending(conf.getProperty(Config.KAFKA_CONSUMER_TOPIC), "over kerberos");
        configured.await("over kerberos");

        // Empty protocol with the 9092 port, the same plain-text port the test producer uses.
        conf.setProperty(Config.SECURITY_PROTOCOL, "");
        conf.setProperty(Config.KAFKA_BROKER_LIST, "host176.corp.example:9092");
        // A topic of its own, so the first main, still polling the Kerberos topic, cannot log this
        // text.
        conf.setProperty(Config.KAFKA_CONSUMER_TOPIC, "plain");
        Thread main = daemon(() -> GdKafkaConsumerKdc.main(new String[0]));
        keepSending("plain", "over plain text");
        configured.await("over plain text");
        endsOnNoValue(main, "plain");
    }

    @Test(timeout = 150000)
    public void fixedConsumerLogsTest01() throws Exception {
        Thread main = daemon(() -> KafkaConsumerKdc.main(new String[0]));
        keepSending("test01", "to test01");
        fixed.await("to test01");
        endsOnNoValue(main, "test01");
    }

    @Test(timeout = 150000)
    public void zooKeeperConsumerHandsOutIterators() {
        KafkaConsumerKdc kdc = new KafkaConsumerKdc();
        kdc.init();
        kdc.putTopic("zk-one", 1);
        kdc.putTopic("zk-all", 1);
        kdc.createMessageStreams();
        keepSending("zk-one", "one");
        keepSending("zk-all", "all");
        // The senders repeat, so a message comes whenever the streams start reading.
        assertEquals("one", new String(kdc.getConsumerIterator("zk-one").next().message()));
        assertEquals("all", new String(kdc.getConsumerIterators("zk-all").get(0).next().message()));
    }
}
