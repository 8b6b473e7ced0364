-- Base schema of the local database as it stood at DB version 3.
-- dbUtils runs this file once, when the database file is created; each statement ends with ';'
-- at the end of a line. Every later change (new tables, added columns, module rows, categories)
-- comes from devTools.dbUpdate, which runs all its blocks from version 3 onwards.

-- Key/value store; dbUpdate keeps the schema version in the DBVERSION row.
CREATE TABLE INFO (MYNAME varchar(50) NOT NULL PRIMARY KEY, MYVALUE varchar(100));

-- One row of user settings. dbUpdate adds USR_LAST_VIEW, USR_DISTANCE_TYPE, USR_DISTANCE,
-- USR_CVV, USR_CC, USR_TOKEN and USR_PAYMENT_TYPE. Country and state 0 mean "not chosen yet".
CREATE TABLE tbl_settings (USR_DEFAULT_LNG integer, USR_COUNTRY_ID integer, USR_STATE_ID integer);
INSERT INTO tbl_settings (USR_DEFAULT_LNG, USR_COUNTRY_ID, USR_STATE_ID) VALUES (1, 0, 0);

-- LNG_PREFIX is the session language that picks the cat_name_<prefix> column of tbl_category;
-- LNG_DIRECT is the text direction. dbUpdate adds LNG_CODE.
CREATE TABLE tbl_languges (LNG_ID integer NOT NULL PRIMARY KEY, LNG_NAME varchar(50), LNG_PREFIX varchar(3), LNG_DIRECT varchar(3));
INSERT INTO tbl_languges (LNG_ID, LNG_NAME, LNG_PREFIX, LNG_DIRECT) VALUES (1, 'English', 'eng', 'ltr');
INSERT INTO tbl_languges (LNG_ID, LNG_NAME, LNG_PREFIX, LNG_DIRECT) VALUES (2, 'Hebrew', 'heb', 'rtl');
INSERT INTO tbl_languges (LNG_ID, LNG_NAME, LNG_PREFIX, LNG_DIRECT) VALUES (3, 'Russian', 'rus', 'ltr');

-- Installed businesses. dbUpdate adds the theme, layout, category, payment and currency columns.
CREATE TABLE tbl_favorites (biz_id integer NOT NULL PRIMARY KEY, biz_short_name varchar(100), biz_icon varchar(200), biz_first_id integer, biz_num_mod integer, biz_menu_header varchar(100), biz_logo varchar(200), biz_info text, biz_info_img text, biz_office_tele varchar(20), biz_mobile_tele varchar(20), biz_email varchar(100), biz_addr_street varchar(100), biz_addr_no varchar(20), biz_addr_town_id varchar(100), biz_addr_state_id varchar(20), biz_addr_country_id varchar(20));

-- Modules of each installed business, with the name, picture and menu level the business gave each one.
-- dbUpdate adds bm_row_id.
CREATE TABLE tbl_biz_module (bm_biz_id integer, bm_biz_mod_mod_id integer, bm_biz_mod_mod_name varchar(100), bm_biz_mod_mod_pic varchar(200), bm_biz_mod_tmpl_back varchar(200), bm_level varchar(10));

-- Level structure of each module; ms_view_type names the screen that shows a level.
CREATE TABLE tbl_mod_struct (ms_biz_id integer, ms_mod_id integer, ms_level_no integer, ms_view_type varchar(50));

-- Module content rows. dbUpdate adds md_next_view, md_type, md_bool1, md_bool2 and later the
-- md_first_img, md_albums, md_photos and md_link columns.
CREATE TABLE tbl_mod_data (md_row_id integer, md_biz_id integer, md_mod_id integer, md_level_no integer, md_parent integer, md_index integer, md_icon varchar, md_head varchar, md_desc varchar, md_loc varchar, md_date date, md_info text, md_score integer, md_price float, biz_level_img varchar, cnt integer);

-- Module catalogue; dbUpdate inserts its rows (3, 7, 16, 25, 26, 27) and adds module_register.
CREATE TABLE tbl_module (modul_id integer NOT NULL PRIMARY KEY, module_name varchar(100));

-- Business categories; dbUpdate empties and fills this table.
CREATE TABLE tbl_category (cat_id integer NOT NULL PRIMARY KEY, cat_name_heb varchar(100), cat_name_eng varchar(100), cat_name_rus varchar(100));

-- Sub categories, refilled from the server by adminManager.updateCategotyTable.
CREATE TABLE tbl_sub_categories (sub_sub_id integer, sub_cat_id integer, sub_name_heb varchar(100), sub_name_eng varchar(100), sub_name_rus varchar(100));

-- Countries for the settings and registration screens. Country 1 has states (table state).
CREATE TABLE Country (country_id integer NOT NULL PRIMARY KEY, country_name varchar(100));
INSERT INTO Country (country_id, country_name) VALUES (1, 'United States');
INSERT INTO Country (country_id, country_name) VALUES (2, 'Israel');
INSERT INTO Country (country_id, country_name) VALUES (3, 'Russia');
INSERT INTO Country (country_id, country_name) VALUES (4, 'United Kingdom');
INSERT INTO Country (country_id, country_name) VALUES (5, 'Canada');

-- States of country 1.
CREATE TABLE state (state_id integer NOT NULL PRIMARY KEY, state_name varchar(100));
INSERT INTO state (state_id, state_name) VALUES
(1, 'Alabama'), (2, 'Alaska'), (3, 'Arizona'), (4, 'Arkansas'), (5, 'California'),
(6, 'Colorado'), (7, 'Connecticut'), (8, 'Delaware'), (9, 'Florida'), (10, 'Georgia'),
(11, 'Hawaii'), (12, 'Idaho'), (13, 'Illinois'), (14, 'Indiana'), (15, 'Iowa'),
(16, 'Kansas'), (17, 'Kentucky'), (18, 'Louisiana'), (19, 'Maine'), (20, 'Maryland'),
(21, 'Massachusetts'), (22, 'Michigan'), (23, 'Minnesota'), (24, 'Mississippi'), (25, 'Missouri'),
(26, 'Montana'), (27, 'Nebraska'), (28, 'Nevada'), (29, 'New Hampshire'), (30, 'New Jersey'),
(31, 'New Mexico'), (32, 'New York'), (33, 'North Carolina'), (34, 'North Dakota'), (35, 'Ohio'),
(36, 'Oklahoma'), (37, 'Oregon'), (38, 'Pennsylvania'), (39, 'Rhode Island'), (40, 'South Carolina'),
(41, 'South Dakota'), (42, 'Tennessee'), (43, 'Texas'), (44, 'Utah'), (45, 'Vermont'),
(46, 'Virginia'), (47, 'Washington'), (48, 'West Virginia'), (49, 'Wisconsin'), (50, 'Wyoming');
