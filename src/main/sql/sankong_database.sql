-- Schema and reference rows of assets/sankong_database.db, the database that
-- DatabaseHelper.createDatabase copies to ConfigObject.DB_Dir.
-- Build: sqlite3 target/assets/sankong_database.db < src/main/sql/sankong_database.sql
-- (into a new file; the script is not meant to be run twice on the same file).
--
-- Column names are the code's own, including the misspellings provinde_id and adrress.
-- No foreign keys: DatabaseHelper.onOpen turns PRAGMA foreign_keys on, and the code deletes
-- parents before children (field, rice, fertilizer).

-- SQLiteOpenHelper is opened with version 1 and has empty onCreate/onUpgrade.
PRAGMA user_version = 1;

CREATE TABLE province (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	province_name TEXT
);

CREATE TABLE city (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	city_name TEXT,
	province_id INTEGER
);

CREATE TABLE district (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	district TEXT,
	city_id INTEGER
);

-- name is selected as timeName/stage_name, plant_stage_name by getRiceListCursor.
CREATE TABLE plant_stage (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	plant_stage_name TEXT
);

CREATE TABLE plant_manner (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT
);

CREATE TABLE fertilizer_type (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT
);

-- type_id: fertilizer_type._id (0 = the "无" previous-crop row).
-- fer_type: 1 氮肥, 2 磷肥, 3 钾肥, 4 复合肥, 0 everything else; organic inserts leave it out.
-- n, p, k: fractions of N, P2O5, K2O (0.46 = 46 %).
CREATE TABLE fertilizer (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	type_id INTEGER,
	fer_type INTEGER DEFAULT 0,
	n REAL DEFAULT 0,
	p REAL DEFAULT 0,
	k REAL DEFAULT 0,
	state INTEGER DEFAULT 0
);

-- plant_stage_id: 1 早稻, 2 晚稻, 3 中稻. hybridization: 0 常规稻, 1 杂交稻.
-- period, seedlingday (sow to transplant), branchingday (transplant to heading) in days;
-- dates are yyyy-MM-dd or ''.
CREATE TABLE rice (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	provinde_id INTEGER,
	city_id INTEGER,
	plant_stage_id INTEGER,
	hybridization INTEGER DEFAULT 0,
	period INTEGER DEFAULT 0,
	seedlingday INTEGER DEFAULT 0,
	branchingday INTEGER DEFAULT 0,
	sow_date TEXT DEFAULT '',
	trans_date TEXT DEFAULT '',
	tassel_date TEXT DEFAULT '',
	reap_date TEXT DEFAULT '',
	adrress TEXT
);

-- plant_manner_id: 1 直播稻, 2 移栽稻. rice_id and stage_id (the rice's plant_stage_id) come from AddFieldActivity.
-- field_id and uid reach this table through AddFieldActivity's reused ContentValues.
-- state: 1 = not yet uploaded (SetActivity), 0 = uploaded.
CREATE TABLE field (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	size REAL,
	plant_manner_id INTEGER,
	lackN REAL DEFAULT 0,
	lackP REAL DEFAULT 0,
	lackK REAL DEFAULT 0,
	date TEXT,
	rice_id INTEGER,
	stage_id INTEGER,
	state INTEGER DEFAULT 1,
	field_id INTEGER,
	uid INTEGER
);

-- crop_id: fertilizer._id of the previous crop (0 = none).
CREATE TABLE pre_crop (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	field_id INTEGER,
	crop_id INTEGER DEFAULT 0,
	back_field INTEGER DEFAULT 0,
	back_amount REAL DEFAULT 0,
	fertilize INTEGER DEFAULT 0,
	fertilize_amount TEXT DEFAULT '{"n":0,"p":0,"k":0}',
	state INTEGER DEFAULT 1
);

-- DatabaseHelper.field_exists checks that this CREATE statement contains "_id".
CREATE TABLE pre_fertilizer (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	field_id INTEGER,
	fertilizer_id INTEGER,
	weight REAL DEFAULT 0
);

-- cost is NUMERIC so that a cost of 0 reads back as "0" (FertilizeProListActivity).
CREATE TABLE fertilization_schedule (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	field_id INTEGER,
	rice_id INTEGER,
	add_id INTEGER,
	njf TEXT,
	jf TEXT,
	mf TEXT,
	bnf TEXT,
	sf TEXT,
	lf TEXT,
	cost NUMERIC DEFAULT 0,
	state INTEGER DEFAULT 1
);

CREATE TABLE feedback (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	field_name TEXT,
	output REAL DEFAULT 0,
	cost REAL DEFAULT 0,
	spare REAL DEFAULT 0,
	pesticide_number INTEGER DEFAULT 0,
	pesticide_reduce INTEGER DEFAULT 0,
	lodging INTEGER DEFAULT 0,
	lodging_reduce INTEGER DEFAULT 0,
	date TEXT,
	state INTEGER DEFAULT 1
);

-- ---------------------------------------------------------------- reference rows

INSERT INTO province (_id, province_name) VALUES
	(1, '广东省');

INSERT INTO city (_id, city_name, province_id) VALUES
	(1, '广州市', 1),
	(2, '韶关市', 1),
	(3, '湛江市', 1);

INSERT INTO district (_id, district, city_id) VALUES
	(1, '白云区', 1),
	(2, '番禺区', 1),
	(3, '花都区', 1),
	(4, '南沙区', 1),
	(5, '从化区', 1),
	(6, '增城区', 1),
	(7, '曲江区', 2),
	(8, '翁源县', 2),
	(9, '乐昌市', 2),
	(10, '南雄市', 2),
	(11, '遂溪县', 3),
	(12, '廉江市', 3),
	(13, '雷州市', 3),
	(14, '吴川市', 3);

INSERT INTO plant_stage (_id, name, plant_stage_name) VALUES
	(1, '早稻', '早稻'),
	(2, '晚稻', '晚稻'),
	(3, '中稻', '中稻');

INSERT INTO plant_manner (_id, name) VALUES
	(1, '直播稻'),
	(2, '移栽稻');

-- 1 must be exactly '化肥' (DBOperate.queryFertilizerType leaves it out of the organic list).
-- type_id sets used by the code: {1} chemical, {2,6,5,4} organic, {2,3}, {1,2,3}, and
-- {0,4,5} previous crop. No type 3: FertilizerCustomActivity offers every type but 化肥, and
-- each must show in the organic picker {2,6,5,4}.
INSERT INTO fertilizer_type (_id, name) VALUES
	(1, '化肥'),
	(2, '农家肥'),
	(4, '秸秆'),
	(5, '绿肥'),
	(6, '饼肥');

-- Row 0 is the "no previous crop" entry: it must stay first among type_id 0, 4, 5.
-- Nutrient contents of the organic rows are approximate textbook values (fresh or air-dry).
INSERT INTO fertilizer (_id, name, type_id, fer_type, n, p, k, state) VALUES
	(0, '无', 0, 0, 0, 0, 0, 0),
	(1, '尿素', 1, 1, 0.46, 0, 0, 0),
	(2, '碳铵', 1, 1, 0.17, 0, 0, 0),
	(3, '硫铵', 1, 1, 0.21, 0, 0, 0),
	(4, '过磷酸钙', 1, 2, 0, 0.12, 0, 0),
	(5, '钙镁磷肥', 1, 2, 0, 0.12, 0, 0),
	(6, '氯化钾', 1, 3, 0, 0, 0.60, 0),
	(7, '硫酸钾', 1, 3, 0, 0, 0.50, 0),
	(8, '复合肥(15-15-15)', 1, 4, 0.15, 0.15, 0.15, 0),
	(9, '猪粪', 2, 0, 0.0056, 0.0040, 0.0044, 0),
	(10, '牛粪', 2, 0, 0.0032, 0.0025, 0.0015, 0),
	(11, '鸡粪', 2, 0, 0.0163, 0.0154, 0.0085, 0),
	(12, '堆肥', 2, 0, 0.0045, 0.0022, 0.0057, 0),
	(13, '水稻秸秆', 4, 0, 0.0091, 0.0030, 0.0189, 0),
	(14, '小麦秸秆', 4, 0, 0.0065, 0.0018, 0.0126, 0),
	(15, '玉米秸秆', 4, 0, 0.0092, 0.0034, 0.0142, 0),
	(16, '紫云英', 5, 0, 0.0033, 0.0008, 0.0023, 0),
	(17, '花生饼', 6, 0, 0.0630, 0.0117, 0.0134, 0);

-- Two varieties per city and stage. Either period or reap_date may be filled (the rice screens
-- reject both), so period is given and reap_date is ''. seedlingday = trans_date - sow_date,
-- branchingday = tassel_date - trans_date, as the rice screens compute them.
INSERT INTO rice (_id, name, provinde_id, city_id, plant_stage_id, hybridization, period,
		seedlingday, branchingday, sow_date, trans_date, tassel_date, reap_date) VALUES
	(1, '黄华占', 1, 1, 1, 0, 128, 25, 70, '2026-03-05', '2026-03-30', '2026-06-08', ''),
	(2, '天优998', 1, 1, 1, 1, 125, 25, 67, '2026-03-05', '2026-03-30', '2026-06-05', ''),
	(3, '美香占2号', 1, 1, 2, 0, 115, 20, 55, '2026-07-15', '2026-08-04', '2026-09-28', ''),
	(4, '吉丰优1002', 1, 1, 2, 1, 117, 20, 57, '2026-07-15', '2026-08-04', '2026-09-30', ''),
	(5, '五山丝苗', 1, 1, 3, 0, 130, 25, 71, '2026-05-01', '2026-05-26', '2026-08-05', ''),
	(6, '深两优5814', 1, 1, 3, 1, 135, 25, 76, '2026-05-01', '2026-05-26', '2026-08-10', ''),
	(7, '黄华占', 1, 2, 1, 0, 128, 26, 69, '2026-03-15', '2026-04-10', '2026-06-18', ''),
	(8, '天优998', 1, 2, 1, 1, 125, 26, 66, '2026-03-15', '2026-04-10', '2026-06-15', ''),
	(9, '美香占2号', 1, 2, 2, 0, 118, 20, 57, '2026-07-05', '2026-07-25', '2026-09-20', ''),
	(10, '泰丰优208', 1, 2, 2, 1, 120, 20, 59, '2026-07-05', '2026-07-25', '2026-09-22', ''),
	(11, '深两优5814', 1, 2, 3, 1, 138, 25, 77, '2026-04-25', '2026-05-20', '2026-08-05', ''),
	(12, 'Y两优1号', 1, 2, 3, 1, 135, 25, 75, '2026-04-25', '2026-05-20', '2026-08-03', ''),
	(13, '粤晶丝苗2号', 1, 3, 1, 0, 125, 23, 69, '2026-02-25', '2026-03-20', '2026-05-28', ''),
	(14, '天优998', 1, 3, 1, 1, 122, 23, 66, '2026-02-25', '2026-03-20', '2026-05-25', ''),
	(15, '美香占2号', 1, 3, 2, 0, 112, 18, 54, '2026-07-25', '2026-08-12', '2026-10-05', ''),
	(16, '吉丰优1002', 1, 3, 2, 1, 115, 18, 57, '2026-07-25', '2026-08-12', '2026-10-08', ''),
	(17, '五山丝苗', 1, 3, 3, 0, 130, 25, 71, '2026-04-20', '2026-05-15', '2026-07-25', ''),
	(18, '深两优5814', 1, 3, 3, 1, 135, 25, 76, '2026-04-20', '2026-05-15', '2026-07-30', '');
