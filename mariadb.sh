#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and creates the
# database and the user that src/main/resources/application.properties names.
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update
	apt-get install -y mariadb-server </dev/null
fi
service mariadb status >/dev/null 2>&1 || service mariadb start </dev/null
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS easybase;
CREATE USER IF NOT EXISTS 'easy'@'%' IDENTIFIED BY 'easy';
GRANT ALL ON easybase.* TO 'easy'@'%';
SQL
