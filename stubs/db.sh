#!/usr/bin/env bash
# Stand-in for the platform's database: installs and starts MariaDB, makes the database dn, its user and the tables afresh.
set -e
cd "$(dirname "$0")/.."
command -v mariadbd >/dev/null || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server; }
service mariadb start
mariadb -u root -e "DROP DATABASE IF EXISTS dn; CREATE DATABASE dn CHARACTER SET utf8mb4;
    DROP USER IF EXISTS dn@localhost; CREATE USER dn@localhost IDENTIFIED BY 'dn'; GRANT ALL ON dn.* TO dn@localhost;"
cat src/main/resources/BO_EU_DNSYS_OPER_LOG.sql stubs/host.sql | mariadb -u root dn
