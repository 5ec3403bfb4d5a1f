/*
 * Starts a Kafka consumer whose brokers, group, topic and optional Kerberos settings come from
 * conf/conf.properties, then logs each value as UTF-8 text. The security system properties are set
 * before the consumer is built. Any exception inside the poll loop closes the consumer and ends
 * the program.
 */
package com.neu.gmcc.kdc;

import java.util.Collections;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.log4j.Logger;

public class GdKafkaConsumerKdc
{
    public static final Logger logger = Logger.getLogger(GdKafkaConsumerKdc.class);

    public static void main( String[] args )
    {
      try{

          Config.parseLog4jConfigXML("conf/log4j.xml");

          logger.info("----consumer start----");

          // If the file cannot be loaded this is null, and the next line throws; the outer catch
          // logs that exception.
          Properties confProp = Config.getProperties();
          String brokerList = confProp.getProperty(Config.KAFKA_BROKER_LIST);
          String groupid =  confProp.getProperty(Config.KAFKA_GROUP_ID);
          String topic = confProp.getProperty(Config.KAFKA_CONSUMER_TOPIC);
          String protocol=confProp.getProperty(Config.SECURITY_PROTOCOL);
          String loginConf=confProp.getProperty(Config.LOGIN_CONFIG);
          String krb5=confProp.getProperty(Config.KRB5_CONF);
          String credsOnly = confProp.getProperty(Config.JAVAX_AUTH_CREDSONLY);


        Properties props = new Properties();
          props.put("bootstrap.servers", brokerList);
          props.put("group.id", groupid);
          // When this group has no committed offset, reading starts at the end of the log, so only
          // messages written after the first join are seen.
          props.put("auto.offset.reset", "latest");
          props.put("key.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
          props.put("value.deserializer", "org.apache.kafka.common.serialization.ByteArrayDeserializer");
          // Security applies only when a protocol is configured. The JAAS, krb5 and creds-only
          // keys must then be present too, because System.setProperty rejects a null value.
          if(null!=protocol&&!"".equals(protocol)) {
              props.put("security.protocol", protocol);
              System.setProperty("java.security.auth.login.config",loginConf);
              System.setProperty("java.security.krb5.conf",krb5);
              System.setProperty("javax.security.auth.useSubjectCredsOnly", credsOnly);
          }
          KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props);
          consumer.subscribe(Collections.singletonList(topic));
          logger.info("------------------start to consum "+topic+"---------------");
          // poll waits up to 100 ms and may return no records, in which case the loop polls again.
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
