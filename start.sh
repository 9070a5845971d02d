#!/bin/bash
# Starts MariaDB, the MongoDB stand-in of stubs/ and the back end, which boots its context and ends.
set -e
cd "$(dirname "$0")"
bash mariadb.sh
mvn -B -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" mongo.MongoServerStandIn &
trap "kill $!" EXIT
java --add-opens java.base/java.lang=ALL-UNNAMED -cp "$CP" com.easy.base.Application
