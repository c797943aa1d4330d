-- TestSDKTest的测试数据: 一个账号(acc1), 1服的一个角色(101), 每张日志表一行
INSERT INTO trunk_jw3_account.account VALUES ('acc1', '2015-03-01 10:00:00', 'cp1', 'dev-1', 'android');
INSERT INTO trunk_jw3_account_log.account_login_log VALUES ('acc1', 'dev-1', 'android', '127.0.0.1', '1511');
INSERT INTO trunk_jw3_account_log.add_diamond_coin_log VALUES (11020, 'acc1', 101, 'order-1', 6.0, 60, 6, 'cp1', 'ch1');
INSERT INTO trunk_jw3_role_server1.role_basic VALUES (101, '2015-03-02 11:00:00', 20, 7, 5000, 80, 3600);
USE trunk_jw3_role_log1;
INSERT INTO register_role VALUES ('acc1', 101, 3, 'dev-1', 'android');
INSERT INTO del_role_log VALUES ('acc1', 101, 20);
INSERT INTO login_enter_log VALUES ('acc1', 101, 20, 'dev-1', 'android', '127.0.0.1');
INSERT INTO login_out_log VALUES ('acc1', 101, 600, 21, 80, 'dev-1', 'android');
INSERT INTO player_item_change VALUES ('acc1', 101, 21, 5001, 2, 'potion', 'shop', 900001);
INSERT INTO change_diamond_req VALUES ('acc1', 101, -10, 3, 1);
INSERT INTO online VALUES ('2015-03-02 12:00:00', 15);
