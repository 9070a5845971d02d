CREATE TABLE IF NOT EXISTS `testTable` (`testpkey` BIGINT PRIMARY KEY, `ent_id` BIGINT, `createdate` DATETIME);
CREATE TABLE IF NOT EXISTS `user` (`usercode` VARCHAR(64) PRIMARY KEY, `username` VARCHAR(128));
