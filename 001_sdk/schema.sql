-- TestSDK读取的游戏库表结构(MariaDB/MySQL), 只含TestSDK用到的列
-- 载入: mysql < schema.sql
CREATE USER IF NOT EXISTS 'mf_select'@'%' IDENTIFIED BY 'DB_PASSWORD';
GRANT SELECT ON *.* TO 'mf_select'@'%';

CREATE DATABASE IF NOT EXISTS trunk_jw3_account;
CREATE TABLE IF NOT EXISTS trunk_jw3_account.account (account VARCHAR(64), register_time DATETIME, copartner_id VARCHAR(32), device_uuid VARCHAR(64), device_type VARCHAR(32));

CREATE DATABASE IF NOT EXISTS trunk_jw3_account_log;
CREATE TABLE IF NOT EXISTS trunk_jw3_account_log.account_login_log (account VARCHAR(64), device_uuid VARCHAR(64), device_type VARCHAR(32), ip VARCHAR(64), JarVersion VARCHAR(32));
-- server_Id: 11020为1服, 11040为2服
CREATE TABLE IF NOT EXISTS trunk_jw3_account_log.add_diamond_coin_log (server_Id INT, account VARCHAR(64), role_id INT, order_id VARCHAR(64), spend_rmb DOUBLE, get_diamond INT, award_diamond INT, copartner_id VARCHAR(32), channel VARCHAR(32));

CREATE DATABASE IF NOT EXISTS trunk_jw3_role_server1;
CREATE DATABASE IF NOT EXISTS trunk_jw3_role_server2;
CREATE TABLE IF NOT EXISTS trunk_jw3_role_server1.role_basic (id INT, create_time DATETIME, level INT, vip_lv INT, money BIGINT, strength_value INT, total_online_time INT);
CREATE TABLE IF NOT EXISTS trunk_jw3_role_server2.role_basic LIKE trunk_jw3_role_server1.role_basic;

CREATE DATABASE IF NOT EXISTS trunk_jw3_role_log1;
CREATE DATABASE IF NOT EXISTS trunk_jw3_role_log2;
USE trunk_jw3_role_log1;
CREATE TABLE IF NOT EXISTS register_role (account VARCHAR(64), role_id INT, profession INT, device_uuid VARCHAR(64), device_type VARCHAR(32));
CREATE TABLE IF NOT EXISTS del_role_log (account VARCHAR(64), role_id INT, level INT);
CREATE TABLE IF NOT EXISTS login_enter_log (account VARCHAR(64), role_id INT, level INT, device_uuid VARCHAR(64), device_type VARCHAR(32), ip VARCHAR(64));
CREATE TABLE IF NOT EXISTS login_out_log (account VARCHAR(64), role_id INT, `interval` INT, role_level INT, strength_value BIGINT, device_uuid VARCHAR(64), device_type VARCHAR(32));
CREATE TABLE IF NOT EXISTS player_item_change (account VARCHAR(64), role_id INT, role_lv INT, template_id INT, item_number INT, item_name VARCHAR(64), type VARCHAR(32), item_id BIGINT);
CREATE TABLE IF NOT EXISTS change_diamond_req (acc VARCHAR(64), role_id INT, change_diamond INT, fun_type INT, id INT);
CREATE TABLE IF NOT EXISTS online (create_time DATETIME, number INT);
USE trunk_jw3_role_log2;
CREATE TABLE IF NOT EXISTS register_role LIKE trunk_jw3_role_log1.register_role;
CREATE TABLE IF NOT EXISTS del_role_log LIKE trunk_jw3_role_log1.del_role_log;
CREATE TABLE IF NOT EXISTS login_enter_log LIKE trunk_jw3_role_log1.login_enter_log;
CREATE TABLE IF NOT EXISTS login_out_log LIKE trunk_jw3_role_log1.login_out_log;
CREATE TABLE IF NOT EXISTS player_item_change LIKE trunk_jw3_role_log1.player_item_change;
CREATE TABLE IF NOT EXISTS change_diamond_req LIKE trunk_jw3_role_log1.change_diamond_req;
CREATE TABLE IF NOT EXISTS online LIKE trunk_jw3_role_log1.online;
