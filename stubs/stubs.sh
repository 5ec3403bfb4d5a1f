#!/usr/bin/env bash
# Starts and stops the stand-ins for the cluster the programs talk to, each server in its own JVM: Kerberos KDCs
# for CORP.EXAMPLE and CLUSTER.EXAMPLE (Kdc.java), ZooKeeper on 2181, a Kafka broker (kafka.properties), HBase
# (Hbase.java) and HDFS (Hdfs.java). Writes what a cluster's installer leaves on a client node: /etc/krb5.conf, the
# Kafka client JAAS file and the keytabs at the paths the programs name, run/krb5-cluster.conf for the HDFS realm,
# and run/hosts (for -Djdk.net.hosts.file) that points the cluster's host names at this machine.
# Use: stubs.sh start | stop | COMMAND...   (the last starts them, runs COMMAND, stops them, exits as COMMAND did)
set -u
S=$(cd "$(dirname "$0")" && pwd)
R=$S/run HDP=/usr/hdp/2.3.2.0-2950/kafka/config

stop() {
  [ -f "$R/pids" ] || return 0
  for p in $(tac "$R/pids"); do
    kill "$p" 2>/dev/null
    for _ in $(seq 60); do kill -0 "$p" 2>/dev/null && sleep 0.5; done
    kill -9 "$p" 2>/dev/null
  done
  rm -f "$R/pids"
}

krb5() {
  printf '[libdefaults]\n default_realm = %s\n udp_preference_limit = 1\n[realms]\n' "$1"
  printf ' CORP.EXAMPLE = {\n  kdc = 127.0.0.1:60088\n }\n CLUSTER.EXAMPLE = {\n  kdc = 127.0.0.1:60089\n }\n'
}

jaas() {
  printf '%s {\n com.sun.security.auth.module.Krb5LoginModule required\n useKeyTab=true storeKey=true' "$1"
  printf ' keyTab="%s" principal="%s"%s;\n};\n' "$2" "$3" "${4:-}"
}

# run NAME READY-LINE JAVA-ARGS...: one server in its own JVM, waits until its log shows READY-LINE
run() {
  local n=$1 ready=$2; shift 2
  (cd "$S" && exec java --add-exports java.security.jgss/sun.security.krb5=ALL-UNNAMED -Djdk.net.hosts.file="$R/hosts" \
    -Dlog4j.configuration="file:$S/../conf/log4j.xml" -cp "$CP" "$@" >"$R/$n.log" 2>&1) &
  echo $! >>"$R/pids"
  for _ in $(seq 180); do
    grep -q "$ready" "$R/$n.log" && return 0
    kill -0 $! 2>/dev/null || break
    sleep 1
  done
  echo "$n did not start: see $R/$n.log"; tail -20 "$R/$n.log"; return 1
}

start() {
  stop; rm -rf "$R"; mkdir -p "$R" "$HDP"
  mvn -B -q -f "$S/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$R/cp.txt" || return 1
  CP=$S/target/classes:$(cat "$R/cp.txt")
  echo "127.0.0.1 host175.corp.example $(echo host17{6,7,8}.corp.example host18{6,7,8}.corp.example) localhost $(uname -n)
127.0.0.2 node01.cluster.example node02.cluster.example" >"$R/hosts"
  krb5 CORP.EXAMPLE >/etc/krb5.conf
  krb5 CLUSTER.EXAMPLE >"$R/krb5-cluster.conf"
  jaas KafkaServer "$R/kafka.keytab" kafka/host176.corp.example@CORP.EXAMPLE >"$R/kafka_jaas.conf"
  jaas KafkaClient "$HDP/kafka_client.keytab" kafka-client@CORP.EXAMPLE ' serviceName="kafka"' >"$HDP/kafka_client_jaas.conf"
  run kdc-corp READY Kdc CORP.EXAMPLE 60088 "kafka-client=$HDP/kafka_client.keytab" \
    "$(echo kafka/host17{6,7,8}.corp.example kafka/host18{6,7,8}.corp.example | tr ' ' ,)=$R/kafka.keytab" \
    "hbase/host175.corp.example=$R/hbase.keytab" "hbase-cluster175=/etc/security/keytabs/hbase.headless.keytab" &&
  run kdc-cluster READY Kdc CLUSTER.EXAMPLE 60089 \
    "nn/node01.cluster.example=$R/nn.keytab" "storm=/data/terrace/storm.keytab" &&
  run zookeeper "binding to port" org.apache.zookeeper.server.ZooKeeperServerMain 2181 "$R/zookeeper" &&
  run kafka "id=0\] started" -Djava.security.auth.login.config="$R/kafka_jaas.conf" kafka.Kafka kafka.properties &&
  run hbase READY Hbase "$R/hbase.keytab" "$R/hbase" &&
  run hdfs READY -Djava.security.krb5.conf="$R/krb5-cluster.conf" Hdfs "$R/nn.keytab" "$R/hdfs"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) start && "$@"; rc=$?; stop; exit $rc ;;
esac
