/*
 * Contains two independent consumers. The instance members wrap the older ZooKeeper-based
 * high-level consumer and must be called in this order: init, putTopic for each topic,
 * createMessageStreams, then getConsumerIterator or getConsumerIterators. main does not use them.
 * It builds a new-API KafkaConsumer with fixed brokers, group and SASL_PLAINTEXT settings, and
 * logs each value of one topic as UTF-8 until an error occurs.
 */
package com.neu.gmcc.kdc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kafka.consumer.ConsumerIterator;
import kafka.consumer.KafkaStream;
import kafka.javaapi.consumer.ConsumerConnector;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.log4j.Logger;

public class KafkaConsumerKdc
{
    public static final Logger logger = Logger.getLogger(KafkaConsumerKdc.class);

    private ConsumerConnector consumer = null;
    /**
     * Maps each topic to its number of streams and is read only when createMessageStreams runs.
     */
    private Map<String, Integer> topicCountMap = new HashMap<String, Integer>();
    /**
     * Stays null until createMessageStreams runs. Each list holds the streams still available for
     * that topic.
     */
    private Map<String, List<KafkaStream<byte[], byte[]>>> consumerMap;


    /**
     * Offsets are committed automatically every 1000 ms. If creation fails, the exception is only
     * printed and consumer stays null, so createMessageStreams then throws NullPointerException.
     */
    public void init() {
        try {
            String zk = "host177.corp.example:2181,host175.corp.example:2181,host176.corp.example:2181";
            String brokerList = "10.1.240.132:6667,10.1.240.133:6667,10.1.240.134:6667";
            Properties props = new Properties();

            props.put("zookeeper.connect", zk);
            props.put("group.id", "data002");
            props.put("zookeeper.session.timeout.ms", "5000");
            props.put("zookeeper.connection.timeout.ms", "10000");
            props.put("zookeeper.sync.time.ms", "2000");
            props.put("auto.commit.interval.ms", "1000");
            consumer = kafka.consumer.Consumer.createJavaConsumerConnector(new kafka.consumer.ConsumerConfig(props));






        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Removes the first remaining stream and returns its iterator, so each call hands out a
     * different stream. For example, after putTopic("t", 3) and createMessageStreams, three calls
     * succeed and a fourth throws IndexOutOfBoundsException.
     */
    public ConsumerIterator<byte[], byte[]> getConsumerIterator(String topic) {

        return consumerMap.get(topic).remove(0).iterator();
    }

    /**
     * Returns iterators for the streams still in the list without removing them, so streams
     * already taken by getConsumerIterator are left out.
     */
    public List<ConsumerIterator<byte[], byte[]>> getConsumerIterators(String topic) {
        List<ConsumerIterator<byte[], byte[]>> iterators = new ArrayList<ConsumerIterator<byte[], byte[]>>();
        for (KafkaStream<byte[], byte[]> stream : consumerMap.get(topic)) {
            iterators.add(stream.iterator());
        }
        return iterators;
    }

    /**
     * A second call for the same topic replaces the earlier count.
     */
    public void putTopic(String topic, Integer threadNum) {
        topicCountMap.put(topic, threadNum);
    }

    public void createMessageStreams() {

        consumerMap = consumer.createMessageStreams(topicCountMap);
    }

    public static void main(String args[]) {
      try{

          Config.parseLog4jConfigXML("conf/log4j.xml");

          logger.info("----consumer start----");
          String brokerList = "host176.corp.example:6667,host177.corp.example:6667,host178.corp.example:6667,host186.corp.example:6667,host187.corp.example:6667,host188.corp.example:6667";

        String groupid = "data003";

        Properties props = new Properties();
          props.put("bootstrap.servers", brokerList);
          props.put("group.id", groupid);

          // When this group has no committed offset, reading starts from the oldest retained
          // message.
          props.put("auto.offset.reset", "earliest");
          props.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
          props.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");

          props.put("security.protocol", "SASL_PLAINTEXT");
          // These JVM-wide properties are set before the consumer is created so that its SASL
          // login can find the JAAS and Kerberos settings.
          System.setProperty("java.security.auth.login.config","/usr/hdp/2.3.2.0-2950/kafka/config/kafka_client_jaas.conf");
          System.setProperty("java.security.krb5.conf","/etc/krb5.conf");
          System.setProperty("javax.security.auth.useSubjectCredsOnly", "true");

          KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props);
          consumer.subscribe(Collections.singletonList("test01"));
          logger.info("------------------start to consum---------------");
          while (true) {
              try{
              ConsumerRecords<byte[], byte[]> records = consumer.poll(100);
              for (ConsumerRecord<byte[], byte[]> record : records) {
                  logger.info(new String(record.value(),"utf-8"));
              }
              }catch (Exception e){
                  e.printStackTrace();
                  logger.error("----consumer error----", e);
                  consumer.close();
                  break;
              }

          }



      }catch(Exception e){
          e.printStackTrace();
          logger.error("----consumer error----", e);
      }


    }

}
