/*
 * Brings the app's local database schema and seed data up to the installed package's versionCode.
 * needUpdate loads that versionCode into a static field, makes sure INFO holds a DBVERSION row
 * (writing 3 when there is none), and reports whether the stored value differs. upgradeDB rereads
 * the stored version and has fillSqlList build one ordered list from every threshold block that
 * version is below. It runs the statements one by one while advancing an optional progress dialog,
 * then writes the versionCode back as the new DBVERSION. needUpdate must run first in the process,
 * since no other code here loads the target version, and building the list can delete cached image
 * files.
 */
package devTools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.biz.dataManagement.BizInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Instance fields carry data from one call into the next: upgradeDB sets bizDir and bizId before
 * fillSqlList reads them, and fillSqlList fills sqlCollection before upgradeDB iterates it.
 * needUpdate and upgradeDB each replace db and cureVersion. The static version code is the one
 * value that outlives an instance.
 */
public class dbUpdate {
	/**
	 * Percentage of upgrade statements already started, from 0 up to about 100. Only upgradeDB
	 * changes it, adding one step per statement, and it is public so callers can read it.
	 */
	public double progressVal;
	/**
	 * Database helper used for every read and write here; needUpdate and upgradeDB each replace it
	 * with a new dbUtils built from the Context they are given.
	 */
	private dbUtils db;
	/**
	 * The installed package's versionCode, the version DBVERSION is moved to. needUpdate is the
	 * only code that sets it, and because it is static a later upgradeDB on another instance still
	 * sees it. Until needUpdate succeeds it holds 0.
	 */
	private static int DATABASE_VERSION;
    /**
     * Private app directory holding the bizImages, modimg and theme folders that
     * deleteCorruptedImages clears; upgradeDB sets it before fillSqlList can call that method.
     */
    private File bizDir;
    /**
     * String form of the "user_id" metadata value. It names the per-id image folders and decides
     * whether the cleanups under thresholds 60 and 61 run, since they are skipped for "0" and "2".
     */
    private String bizId;
    /**
     * Stored DBVERSION parsed as a double. Every block in fillSqlList compares it with <, so it
     * alone decides which statements run. Fractional thresholds such as 3.3 and 4.04 share one
     * numeric scale with whole ones such as 31 and 160, so 4.04 < 31 orders them as the file does.
     */
    private double cureVersion=0;
    /**
     * Null until fillSqlList assigns a new list; upgradeDB reads this field directly, so
     * fillSqlList has to run before the loop that executes the statements.
     */
    private ArrayList<String> sqlCollection=null;

	/**
	 * Upgrade without a progress dialog: passing null makes the two-argument form skip every
	 * setProgress call while still running each statement and writing the version.
	 */
	public void upgradeDB(Context cnt){
		upgradeDB(cnt,null);
	}
    /**
     * Returns true when the stored DBVERSION differs from the installed versionCode, in either
     * direction. As a side effect it loads DATABASE_VERSION, which upgradeDB needs, and creates
     * the DBVERSION row with value 3 when absent, which upgradeDB reads back.
     */
    public boolean needUpdate(Context cnt){
    	boolean result=false;
    	// Fresh helper for this Context; upgradeDB builds its own again, so the two calls do not
    	// depend on sharing this object.
    	db = new dbUtils(cnt);    	
    	try {
			// Flags 0 ask for the basic PackageInfo of this app's own package, which includes
			// versionCode.
			PackageInfo pInfo = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0);
			// For example, an installed versionCode of 160 makes DATABASE_VERSION 160, and the
			// comparison below checks the stored value against 160.
			DATABASE_VERSION = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the exception is only printed and DATABASE_VERSION keeps whatever it held
			// before, 0 if it was never set, so the check below compares against that value.
			e.printStackTrace();
		}
		// count(MYVALUE) counts DBVERSION rows whose value is not NULL; 0 means no version has
		// been recorded yet.
		int existKey = db.dbGetInt("SELECT count(MYVALUE) FROM INFO WHERE MYNAME = 'DBVERSION'");
		
		// A database with no recorded version is treated as version 3. The row is written now so
		// that upgradeDB's later read finds it, and because 3 is below every threshold in
		// fillSqlList (the lowest is 3.3), such a database receives every block.
		if (existKey==0){
			db.dbExecuteSQL("insert into INFO (MYNAME,MYVALUE) values ('DBVERSION','3')");
			cureVersion=3;
		}
		else
			cureVersion=Double.parseDouble(db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
		
		// Plain inequality between a double and an int. A stored "150" becomes 150.0 and, against
		// versionCode 160, gives true. A stored "160" gives false, and a stored "170" against 160
		// also gives true.
		if (cureVersion!=DATABASE_VERSION){
			result=true;
		}
		return result;
    }
	/**
	 * Performs the upgrade: reads the stored version, builds the statement list for it, runs each
	 * statement in order with optional progress reporting, and records the installed versionCode
	 * as the new DBVERSION. pd may be null.
	 */
	public void upgradeDB(Context cnt,ProgressDialog pd){
		
		// Must be set before fillSqlList, which compares it with "0" and "2" and builds the per-id
		// image folder paths from it.
		bizId =appHelpers.metaData("user_id", 0, cnt).toString(); 
		// Mode 0 is Context.MODE_PRIVATE; getDir returns the app-private directory for this name
		// and creates it when it does not exist, so the path is usable even before any image was
		// saved.
		bizDir = cnt.getDir("TalnoNor", 0);
		// New helper for this call; the one made by needUpdate is replaced.
		db = new dbUtils(cnt);    		
		// Rereads the stored version here, not the value left by needUpdate, since this may be a
		// different instance. The DBVERSION row has to exist; needUpdate inserts it when absent.
		cureVersion=Double.parseDouble(db.dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
		
		// Besides filling sqlCollection, this call can already delete image files and call
		// BizInfo.BizProperty.set_must_update, before any statement in the list has run.
		fillSqlList();
		
		// For example, 40 collected statements give a step of 2.5 percent. An empty list, as for a
		// database already at 160 or above, skips the loop, so no progress is reported and the
		// version write below still runs.
		int numRows=sqlCollection.size();
		if (numRows>0){
			// Guarded by numRows > 0: an empty list would make 100.0 divided by 0 an infinite
			// step.
			double oneStep=100.0/numRows;
			for (String sql:sqlCollection){
				// Progress is raised before the statement runs, so the dialog shows a statement as
				// done as it starts: with 40 statements the first shows 2.5 and the last 100.
				progressVal+=oneStep;
				// The cast truncates: with 3 statements the values 33.33 and 66.67 show as 33 and
				// 66.
				if (pd!=null)pd.setProgress((int)progressVal);				
				// Statements run one at a time in list order. Many depend on earlier ones, such as
				// a column added before an INSERT ... SELECT reads it, or a table created in an
				// earlier block and altered in a later one.
				db.dbExecuteSQL(sql);
			}
			// Sets the bar to exactly 100 after the loop, since truncation and summed
			// floating-point steps can leave the last value just under 100.
			if (pd!=null)pd.setProgress(100);
		}
		// Compares against the version read in this call; when it already equals the versionCode
		// nothing is written.
		if (cureVersion!=DATABASE_VERSION){			
			// %s turns the int versionCode into text, so versionCode 160 stores '160', which
			// needUpdate and the next upgradeDB parse back to 160.0. After this write needUpdate
			// returns false until the versionCode changes.
			String SQL = String.format("update INFO set MYVALUE = '%s' where MYNAME='DBVERSION'",DATABASE_VERSION);
			db.dbExecuteSQL(SQL);			
		}		
	}
    
    /**
     * Builds a new statement list for the stored cureVersion and also stores it in sqlCollection.
     * Each if block stands alone and uses <, so every block whose threshold is above the stored
     * version is added, in source order. A database at 90 gets the blocks for 95, 110, 111, 150
     * and 160; one at 3 gets all of them. A block only reaches databases whose stored version is
     * below its threshold.
     */
    private ArrayList<String> fillSqlList(){
    	// A new list on each call, so building it again does not append the same statements a
    	// second time.
    	sqlCollection=new ArrayList<String>();
    	
    	// Below 3.3: adds module 3 and the USR_LAST_VIEW column, then the update without a WHERE
    	// sets that column on every tbl_settings row. The alter must come before the update that
    	// writes the new column.
    	if (cureVersion<3.3){
    		sqlCollection.add("insert into tbl_module (modul_id,module_name) values (3,'News')");
    		sqlCollection.add("alter table tbl_settings add column USR_LAST_VIEW varchar(100)");
    		sqlCollection.add("update tbl_settings set USR_LAST_VIEW='news.News'");
    	}    	
    	// Below 3.5: six theme columns on tbl_favorites. SQLite, whose syntax these statements
    	// use, fills existing rows with NULL for added columns that have no default.
    	if (cureVersion<3.5){
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_id varchar(6)");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_name varchar(100)");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_transparent varchar(2)");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_font varchar(100)");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_font_color varchar(10)");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_head_color varchar(10)");
    	}
    	// Same threshold as the block above, so a database below 3.5 gets both, this one second.
    	// It creates the customer-related tables and registers modules 16 and 7.
    	if (cureVersion<3.5){
    		// tbl_Fields pairs each f_id with a label id and a tbl_Customers column name
    		// (f_db_name), all of which exist in the table created a few lines below. The inserts
    		// give f_id explicitly even though it is AUTOINCREMENT, which fixes ids 1 to 14. The
    		// 4.02 block relies on that by updating f_id=13.
    		sqlCollection.add("CREATE TABLE tbl_Fields ( f_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, f_label_id integer, f_db_name text(50,0) )");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (1,89,'cust_gender')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (2,95,'cust_birth_date')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (3,90,'cust_wedding_date')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (4,86,'cust_address')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (5,13,'cust_state')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (6,87,'cust_city')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (7,12,'cust_country')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (8,88,'cust_zip')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (9,91,'cust_phone1')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (10,92,'cust_phone2')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (11,94,'cust_pic')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (12,19,'cust_first_name')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (13,47,'cust_email')");
    		sqlCollection.add("insert into tbl_Fields (f_id,f_label_id,f_db_name) values (14,93,'cust_send_email')");
    		// msg_new defaults to 1, so a chat message inserted without that column gets 1.
    		sqlCollection.add("CREATE TABLE tbl_Chat ( msg_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, msg_biz_id integer, msg_cust_id text(50,0), msg_text text, msg_sent text(10,0), msg_time text(50,0), msg_img text(200,0), msg_new integer DEFAULT 1)");
    		// The primary key is the pair (cust_id, cust_biz_id), so one customer id can appear
    		// once for each biz id, but not twice for the same one.
    		sqlCollection.add("CREATE TABLE tbl_Customers (cust_id text(50,0) NOT NULL, cust_biz_id integer NOT NULL, cust_first_name text(50,0), cust_online integer, cust_pic text(200,0), cust_email text(100,0), cust_birth_date text(50,0), cust_wedding_date text(50,0), cust_address text(200,0), cust_city text(50,0), cust_country integer, cust_state integer, cust_zip text(15,0), cust_comm text(4000,0), cust_gender text(10,0), cust_send_email integer, cust_phone1 text(15,0), cust_phone2 text(15,0), PRIMARY KEY(cust_id,cust_biz_id) )");
    		// Keyed by (bf_biz_id, bf_f_id): one row per biz id and field id pair, with required
    		// flag, order and type as data.
    		sqlCollection.add("CREATE TABLE tbl_Biz_Fields ( bf_biz_id integer NOT NULL, bf_f_id integer NOT NULL, bf_req integer, bf_order integer, bf_type text(20,0), PRIMARY KEY(bf_biz_id,bf_f_id) )");
    		sqlCollection.add("CREATE TABLE tbl_Biz_Admin ( ba_biz_id integer NOT NULL, ba_code integer, PRIMARY KEY(ba_biz_id,ba_code) )");
    		// Modules 16 and 7 are inserted before module_register exists. The alter below gives
    		// them, like every other module row, 0, and the two updates then set 1 for module 16
    		// and 2 for module 7.
    		sqlCollection.add("insert into tbl_module (modul_id,module_name) values (16,'Your Club')");
    		sqlCollection.add("insert into tbl_module (modul_id,module_name) values (7,'Chat')");

    		// In SQLite a column added with NOT NULL needs a non-null default, and the DEFAULT 0
    		// also fills every existing module row.
    		sqlCollection.add("alter table tbl_module add column module_register integer DEFAULT 0 NOT NULL");
    		sqlCollection.add("update tbl_module set module_register=1 where  modul_id=16");
    		sqlCollection.add("update tbl_module set module_register=2 where  modul_id=7");
    	}
    	// Below 3.6: only adds module row 25.
    	if (cureVersion<3.6){
    		sqlCollection.add("insert into tbl_module (modul_id,module_name) values (25,'Menu 2')");
    	}
    	// Below 3.7: module 26, a theme column and tbl_coupons. The blocks for 4.01 and 40 add
    	// coupon columns, and the one for 95 indexes the table, so this block has to stay ahead of
    	// them.
    	if (cureVersion<3.7){
    		sqlCollection.add("insert into tbl_module (modul_id,module_name) values (26,'Coupons')");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_feel varchar(20)");
    		sqlCollection.add("CREATE TABLE tbl_coupons (cou_id integer,cou_biz_id integer,cou_type varchar, cou_laimed integer, cou_header text, cou_image varchar, cou_description text, cou_timeLeft varchar, cou_hours varchar, cou_disclaimer varchar, cou_fulldescription text, cou_terms varchar, cou_enddate date)");
    	}
    	// Below 3.8: adds LNG_CODE and fills it for LNG_ID 1, 2 and 3; language rows with other
    	// ids keep NULL.
    	if (cureVersion<3.8){
    		sqlCollection.add("alter table tbl_languges add column LNG_CODE varchar(3)");
    		sqlCollection.add("update tbl_languges set LNG_CODE='en' where LNG_ID=1");
    		sqlCollection.add("update tbl_languges set LNG_CODE='iw' where LNG_ID=2");
    		sqlCollection.add("update tbl_languges set LNG_CODE='ru' where LNG_ID=3");
    		// tbl_rating assigns rate_id itself; the unique index on the next line allows at most
    		// one rating row per rate_biz_id.
    		sqlCollection.add("CREATE TABLE tbl_rating ( rate_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, rate_biz_id integer, rate_score integer, rate_rating text )");
    		sqlCollection.add("CREATE UNIQUE INDEX bizid ON tbl_rating(rate_biz_id)");
    	}
    	// Below 4.01: settings columns, a rebuilt category list, coupon columns and the likes
    	// table. The two settings columns are NOT NULL, so each has a default (0 and 5) that
    	// existing rows receive.
    	if (cureVersion<4.01){
    		sqlCollection.add("alter table tbl_settings add column USR_DISTANCE_TYPE integer DEFAULT 0 NOT NULL");
    		sqlCollection.add("alter table tbl_settings add column USR_DISTANCE integer DEFAULT 5 NOT NULL");
    		// Empties tbl_category and refills it with 11 rows, cat_id 1 to 11 named in three
    		// languages, so the rows match whatever was there before. Ids are explicit, so
    		// inserting 9 before 8 has no effect.
    		sqlCollection.add("delete from tbl_category");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (1, 'אוכל ובילוי', 'Drink & Dine', 'Рестораны и кафе')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (2, 'אופנה ויופי', 'Beauty & Care', 'Здоровье и красота')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (3, 'אירועים', 'Events', 'Мероприятия')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (4, 'טיול ותיירות', 'Travel', 'Путешествия')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (5, 'בית וגן', 'Home & Garden', 'Для дома и сада')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (6, 'פנאי וקניות', 'Shop & Lifestyle', 'Покупки и стиль жизни')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (7, 'בלוגים', 'Pages & Blogs', 'Блоги')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (9, 'אמנים', 'Artists', 'Артисты')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (8, 'ייעוץ ושירותים', 'Consulting & Services', 'Услуги и консалтинг')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (10, 'קהילה', 'Community', 'O\u0431\u0449\u0435\u0441\u0442\u0432\u043e')");
    		sqlCollection.add("INSERT INTO tbl_category (cat_id, cat_name_heb, cat_name_eng, cat_name_rus) VALUES (11, 'תקשורת', 'Media', 'Медиа')");
    		// Every existing favorite gets biz_category_id 0, which the NOT NULL column needs as a
    		// default.
    		sqlCollection.add("alter table tbl_favorites add column biz_category_id integer DEFAULT 0 NOT NULL");

    		//coupons
    		sqlCollection.add("alter table tbl_coupons add column cou_bizIcon varchar");
    		// With the line above, tbl_coupons gains eight text columns; coupons already stored
    		// keep NULL in each.
    		sqlCollection.add("alter table tbl_coupons add column cou_cat_name varchar");
    		sqlCollection.add("alter table tbl_coupons add column cou_long varchar");
    		sqlCollection.add("alter table tbl_coupons add column cou_lati varchar");
    		sqlCollection.add("alter table tbl_coupons add column cou_call varchar");
    		sqlCollection.add("alter table tbl_coupons add column cou_sms varchar");
    		sqlCollection.add("alter table tbl_coupons add column cou_email varchar");
    		sqlCollection.add("alter table tbl_coupons add column cou_bizShortName varchar");

    		// like_id is assigned automatically; the unique index on the next line allows one row
    		// per like_record_id, so inserting a second row for the same record id fails with a
    		// constraint error.
    		sqlCollection.add("CREATE TABLE tbl_like ( like_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, like_record_id integer, like_score integer)");
    		sqlCollection.add("CREATE UNIQUE INDEX recordid ON tbl_like(like_record_id)");
    	}    
    	// Below 4.02: changes the label id of field 13, the cust_email row inserted under 3.5.
    	// SQLite's integer affinity stores the text '37' as the integer 37.
    	if (cureVersion<4.02){
    		sqlCollection.add("update tbl_Fields set f_label_id='37' where f_id=13");    		
    	}    	
    	// Below 4.03: adds only module row 27.
    	if (cureVersion<4.03){//add Tutorials
    		sqlCollection.add("insert into tbl_module (modul_id,module_name) values (27,'Tutorials')");
    	}
    	// Below 4.04: theme and layout columns, the actions table, rating duplicates removed,
    	// tbl_mod_data rebuilt, push and theme-file tables created. The statements inside depend
    	// on each other's order, as noted below.
    	if (cureVersion<4.04){    		
    		// With the following lines, sixteen theme and layout columns added to tbl_favorites;
    		// existing favorites keep NULL in each.
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_bckg_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_tabbar_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_shade_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_navbar_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_sidebar_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_magic_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_shadow_alpha varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_icon_type varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color1 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color2 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color3 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color4 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color5 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color6 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_theme_color7 varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_layout varchar");

    		// Actions are keyed by (ba_biz_id, ba_id), so one biz id cannot hold two actions with
    		// the same ba_id.
    		sqlCollection.add("CREATE TABLE tbl_Biz_actions ( ba_biz_id integer NOT NULL, ba_id integer NOT NULL, ba_index integer, ba_label varchar, ba_icon varchar, ba_function varchar,ba_info varchar, ba_bool1 integer, ba_bool2 integer, ba_bool3 integer, ba_bool4 integer, PRIMARY KEY(ba_biz_id,ba_id) )");

    		// Keeps only the lowest rate_id for each rate_biz_id. With rows (1, biz 5), (4, biz 5)
    		// and (2, biz 7), ids 1 and 2 remain and 4 is deleted, so the unique index on the next
    		// line can be built over the remaining rows.
    		sqlCollection.add("delete from tbl_rating where rate_id not in ( select min(rate_id) from tbl_rating group by rate_biz_id )");
    		sqlCollection.add("CREATE UNIQUE INDEX bizid ON tbl_rating(rate_biz_id)");

    		// These four columns have to be added before the INSERT ... SELECT below, which reads
    		// md_next_view, md_type, md_bool1 and md_bool2 from the old tbl_mod_data.
    		sqlCollection.add("alter table tbl_mod_data add column md_next_view varchar");
    		sqlCollection.add("alter table tbl_mod_data add column md_type varchar");
    		sqlCollection.add("alter table tbl_mod_data add column md_bool1 integer");
    		sqlCollection.add("alter table tbl_mod_data add column md_bool2 integer");

    		sqlCollection.add("alter table tbl_favorites add column biz_mainmenu_view_type varchar");


    		// Rebuilds tbl_mod_data by copying: create a new table with the 20 listed columns,
    		// copy the rows, drop the old table, rename the new one. The new table has exactly
    		// these columns in this order and no key or constraint; any other column of the old
    		// table is not carried over.
    		sqlCollection.add("CREATE TABLE tbl_mod_data_temp (md_row_id integer ,md_biz_id integer,md_mod_id integer,md_level_no integer,md_parent integer,md_index integer,md_icon varchar,md_head varchar,md_desc varchar,md_loc varchar,md_date date,md_info text,md_score integer,md_price float,biz_level_img varchar, cnt integer, md_next_view varchar, md_type varchar, md_bool1 integer, md_bool2 integer)");
    		// Columns are copied by name in matching order, so each of the 20 names has to exist
    		// in the old table when this runs.
    		sqlCollection.add("INSERT INTO tbl_mod_data_temp (md_row_id ,md_biz_id,md_mod_id,md_level_no,md_parent,md_index,md_icon,md_head,md_desc,md_loc,md_date,md_info,md_score,md_price,biz_level_img, cnt, md_next_view, md_type, md_bool1, md_bool2) SELECT md_row_id ,md_biz_id,md_mod_id,md_level_no,md_parent,md_index,md_icon,md_head,md_desc,md_loc,md_date,md_info,md_score,md_price,biz_level_img, cnt, md_next_view, md_type, md_bool1, md_bool2 FROM tbl_mod_data");
    		// The drop has to follow the copy; in the other order the rows would be lost.
    		sqlCollection.add("DROP TABLE tbl_mod_data");
    		// After the rename the table is tbl_mod_data again, so the block for 80 adds its
    		// columns to this rebuilt table.
    		sqlCollection.add("ALTER TABLE tbl_mod_data_temp RENAME TO tbl_mod_data");

    		// Starts with two columns only; the blocks for 50 and 110 add the rest and a unique
    		// index.
    		sqlCollection.add("CREATE TABLE tbl_push (push_id integer, push_biz_id integer)");

    		sqlCollection.add("alter table tbl_favorites add column biz_lang_code varchar");

    		// tf_id is assigned automatically, so the inserts below supply only a file name and
    		// the ids follow insert order.
    		sqlCollection.add("CREATE TABLE tbl_theme_files ( tf_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, tf_file_name varchar)");
    		//svg
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('new_background.jpg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('magicmenu_background.jpg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('tabbar_background.png')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('tabbar_shade.png')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('navbar_background.png')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('sidemenu_background.png')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('home.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('left.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('close.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('right.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('list.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('sms.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('call.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('install.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('uninstall.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('mail.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('map.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('club.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('rate.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('share.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('play.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('pause.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('volume_play.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('volume_pause.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('clock.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('add.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('dots.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('info.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('admin.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('cuticon.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('upgrade.svg')");

    	}
    	// Below 31: more theme file rows and tbl_events, keyed by (meet_id, meet_biz_id) until the
    	// block for 111 rebuilds it with a wider key.
    	if (cureVersion<31.0){

    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('dots.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");

    		sqlCollection.add("CREATE TABLE tbl_events ( meet_id varchar NOT NULL, meet_biz_id integer NOT NULL, meet_emp_id integer , meet_emp_name varchar, meet_type_id integer, meet_type_name varchar, meet_start_timestamp varchar, meet_end_timestamp varchar,meet_cust_name varchar, PRIMARY KEY(meet_id,meet_biz_id) ) ");
    		// Called while the list is being built, before any statement in it has run.
    		BizInfo.BizProperty.set_must_update(true);
    	}
    	// Below 40: price, vat and item columns on tbl_coupons, payment columns on tbl_settings
    	// and tbl_favorites, theme file rows and redeem columns.
    	if (cureVersion<40){
    		sqlCollection.add("alter table tbl_coupons add column price float");
    		sqlCollection.add("alter table tbl_coupons add column vat float");    		
    		// SQLite accepts ADD without the COLUMN keyword, so this adds item_id like the lines
    		// above.
    		sqlCollection.add("alter table tbl_coupons add item_id integer");

    		sqlCollection.add("alter table tbl_settings add column USR_CVV varchar");
    		sqlCollection.add("alter table tbl_settings add column USR_CC varchar");
    		sqlCollection.add("alter table tbl_settings add column USR_TOKEN varchar");
    		sqlCollection.add("alter table tbl_settings add column USR_PAYMENT_TYPE varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_zooz_app_key varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_zooz_unique_id varchar");
    		sqlCollection.add("alter table tbl_favorites add column owner_zooz_merchant_id varchar");

    		// Eight more file names for tbl_theme_files, given new tf_id values in insert order.
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('yelp_camera.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('twitter_retweet.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('twitter_fav.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('instagram_like.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('facebook_like.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('calendar.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('combo_feed.svg')");			
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('triangle.svg')");			

    		// redeem_code has to exist before the block for 95 builds a unique index over cou_id,
    		// cou_biz_id and redeem_code.
    		sqlCollection.add("alter table tbl_coupons add redeem_code varchar");
    		sqlCollection.add("alter table tbl_coupons add redeem_date varchar");
    	}
    	// Below 50: extends tbl_push, adds theme files and currency columns, and creates the cart
    	// and orders tables with shipping columns on customers.
    	if (cureVersion<50){
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('settings.svg')");

    		// Empties tbl_push before it gains columns and the unique index on (push_id,
    		// push_biz_id), so no duplicate pair can stop the index from being built. Every stored
    		// push row is lost in this step.
    		sqlCollection.add("delete from tbl_push");
    		sqlCollection.add("alter table tbl_push add push_html varchar");
    		sqlCollection.add("alter table tbl_push add push_message varchar");
    		sqlCollection.add("alter table tbl_push add push_open_time varchar");
    		sqlCollection.add("alter table tbl_push add push_sent_time varchar");
    		sqlCollection.add("alter table tbl_push add push_in_server varchar");
    		sqlCollection.add("alter table tbl_push add push_header varchar");    		
    		// One row per (push_id, push_biz_id) from here on; inserting an existing pair fails
    		// with a constraint error.
    		sqlCollection.add("CREATE UNIQUE INDEX master ON tbl_push(push_id,push_biz_id)");

    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('search.svg')");
    		sqlCollection.add("INSERT INTO tbl_theme_files (tf_file_name) values ('cart.svg')");

    		// Three currency and tax columns on tbl_favorites; existing favorites keep NULL in
    		// each.
    		sqlCollection.add("alter table tbl_favorites add column ess_currency varchar");
    		sqlCollection.add("alter table tbl_favorites add column ess_currency_symbol varchar");
    		sqlCollection.add("alter table tbl_favorites add column ess_tax varchar");

    		//cart
    		sqlCollection.add("CREATE TABLE tbl_cart ( cart_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, cart_biz_id integer, cart_product_id integer, cart_sku text, cart_description text, cart_price text, cart_currency text, cart_quantity text, cart_variant_text text, cart_variant_id text, cart_picture text)");
    		// tbl_cart, created on the line above, is widened by separate ALTERs in the same
    		// block. cart_order_id defaults to 0, so rows inserted without an order id hold 0
    		// rather than NULL.
    		sqlCollection.add("alter table tbl_cart add cart_order_id integer DEFAULT 0");
    		sqlCollection.add("alter table tbl_cart add cart_item_type varchar");
    		sqlCollection.add("alter table tbl_cart add cart_product_name varchar");
    		sqlCollection.add("alter table tbl_cart add cart_discount varchar");
    		sqlCollection.add("alter table tbl_cart add cart_vat varchar");
    		sqlCollection.add("alter table tbl_cart add cart_item_id varchar");

    		// Eight shipping columns on tbl_Customers, the table created under 3.5.
    		sqlCollection.add("alter table tbl_Customers add cust_ship_name varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_address1 varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_address2 varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_country varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_state varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_zip varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_phone varchar");
    		sqlCollection.add("alter table tbl_Customers add cust_ship_city varchar");

    		// Ten more text columns on tbl_cart; cart rows written before this keep NULL in each.
    		sqlCollection.add("alter table tbl_cart add cart_to_ship varchar");
    		sqlCollection.add("alter table tbl_cart add cart_cuponClaimed varchar");
    		sqlCollection.add("alter table tbl_cart add cart_cuponType varchar");
    		sqlCollection.add("alter table tbl_cart add cart_timeLeft varchar");
    		sqlCollection.add("alter table tbl_cart add cart_hours varchar");
    		sqlCollection.add("alter table tbl_cart add cart_disclaimer varchar");
    		sqlCollection.add("alter table tbl_cart add cart_full_description varchar");
    		sqlCollection.add("alter table tbl_cart add cart_terms varchar");
    		sqlCollection.add("alter table tbl_cart add cart_enddate varchar");
    		sqlCollection.add("alter table tbl_cart add cart_variant_full_text varchar");

    		//orders
    		sqlCollection.add("CREATE TABLE tbl_orders (ord_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,ord_biz_id integer,ord_server_id integer,ord_date varchar,ord_sub_total varchar,ord_vat varchar,ord_total varchar,ord_status varchar,ord_status_date varchar,ord_paymentMethodType varchar,ord_paymentMethodLast4Digits varchar,ord_paymentStatus varchar,ord_sip_name varchar,ord_sip_country varchar,ord_sip_state varchar,ord_sip_city varchar,ord_sip_address1 varchar,ord_sip_address2 varchar,ord_sip_zip varchar,ord_sip_phone varchar)");
    	}    	
    	// Same threshold as the block above, so it runs right after it and adds msg_cust_pic to
    	// tbl_Chat, the table created under 3.5.
    	if (cureVersion<50){//chat picture
    		sqlCollection.add("alter table tbl_Chat add msg_cust_pic varchar");
    	}
    	// Below 60: engagement, parameter and navigation tables, a set_must_update call, and an
    	// image cleanup for most user ids.
    	if (cureVersion<60){//engagement
    		// The trailing semicolon is part of each of these three statement texts; SQLite
    		// accepts it after a single statement.
    		sqlCollection.add("CREATE TABLE tbl_engagement (eng_id integer, eng_biz_id integer, eng_title text, eng_text text, eng_type text, eng_symbol text, eng_regular_title text, eng_regular_text text, eng_regular_selector text, eng_action_selector text, eng_is_pressed integer, eng_size text, eng_entity_type text, eng_entity_id integer);");
    		sqlCollection.add("CREATE TABLE tbl_eng_params (param_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, param_eng_id integer, param_name text, param_value text);");
    		sqlCollection.add("CREATE TABLE tbl_biz_nav_items (bnv_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, bnv_biz_id integer, bnv_index text, bnv_name text, bnv_icon text, bnv_mod_id text, bnv_selector text, bnv_view_type text);");
    		// Called while the list is built, before any statement runs, like the call under 31.
    		BizInfo.BizProperty.set_must_update(true);

    		// Skipped when bizId is "0" or "2". Otherwise the one-argument form runs right away,
    		// before any SQL, and deletes cached files in bizImages, modimg and theme.
    		if (!bizId.equals("0")&&!bizId.equals("2"))
    			deleteCorruptedImages();

    	}
    	// Below 61: no SQL at all, only the flag and the same cleanup. A database below 60 runs
    	// that cleanup twice; the second pass finds the files already gone.
    	if (cureVersion<61){
    		BizInfo.BizProperty.set_must_update(true);
    		if (!bizId.equals("0")&&!bizId.equals("2"))
    			deleteCorruptedImages();
    	}
    	// Below 80: columns on tbl_mod_data and tbl_events, the loyalty table, calendar defaults,
    	// order shipping columns and many theme files.
    	if (cureVersion<80){
    		// false keeps bizImages/<bizId> but still clears modimg/<bizId> and every theme
    		// subfolder, for every bizId including "0" and "2", and it runs now, before any
    		// statement.
    		deleteCorruptedImages(false);
    		// These columns are added to the table rebuilt under 4.04.
    		sqlCollection.add("alter table tbl_mod_data add column md_first_img varchar");
    		sqlCollection.add("alter table tbl_mod_data add column md_albums varchar");
    		sqlCollection.add("alter table tbl_mod_data add column md_photos varchar");
    		sqlCollection.add("alter table tbl_mod_data add column md_link varchar");

    		// meet_emp_pic must exist before the block for 111 rebuilds tbl_events, because that
    		// copy selects it from the old table.
    		sqlCollection.add("alter table tbl_events add column meet_emp_pic varchar");

    		//loyalty
    		sqlCollection.add("CREATE TABLE tbl_loyalty (lo_card_id varchar, lo_biz_id varchar,lo_image varchar, lo_header varchar, lo_description varchar, lo_program_type varchar, lo_stamp_type varchar, lo_stamp_number varchar, lo_reward_type varchar, lo_reward_number varchar, lo_valid_from varchar, lo_valid_to varchar, lo_disclaimer varchar, lo_customer_card_id varchar, lo_stamps varchar)");
    		// At most one loyalty row per (lo_card_id, lo_customer_card_id) pair.
    		sqlCollection.add("CREATE UNIQUE INDEX loyalty_main ON tbl_loyalty(lo_card_id,lo_customer_card_id)");

    		//biz_cal
    		sqlCollection.add("alter table tbl_favorites add column biz_cal_def_employee varchar");
    		sqlCollection.add("alter table tbl_favorites add column biz_cal_def_meeting varchar");

    		//orders
    		sqlCollection.add("alter table tbl_cart add old_price varchar");

    		// Shipping columns on tbl_orders, the table created under 50; orders already stored
    		// keep NULL in each.
    		sqlCollection.add("alter table tbl_orders add ord_SippingPrice varchar");
    		sqlCollection.add("alter table tbl_orders add ord_ShippingTypeID varchar");
    		sqlCollection.add("alter table tbl_orders add ord_ShippingTypeName varchar");
    		sqlCollection.add("alter table tbl_orders add ord_ShippingTypeDays varchar");

    		// Theme file names for this version; each gets the next tf_id in insert order.
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('1.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('2.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('3.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('4.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('5.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('6.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('7.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('8.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('9.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('accordeon_arrow.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('add_to_cart.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('arrow_up.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('audio_pause.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('audio_play.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('claim.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('content.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('credits.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('facebook.png')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('favorite.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('filter.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('google_add.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('google_plus.png')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('instagram.png')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('link.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod0.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod1.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod17.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod19.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod2.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod23.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod24.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod25.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod26.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod27.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod3.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod31.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod4.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod6.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod7.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod9.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('pencil.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('prize.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('quote_left.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('quote_right.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('retweet.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('save_to_cart.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('send.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('stamp.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('stampouter.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('tweeter.png')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('utilities.svg')");			
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_feed_play.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_placeholder.png')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_maximize.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_minimize.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_pause.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('video_player_play.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('yelp.png')");    		    				    		
    	}
    	// Below 90: benefits table, loyalty and order columns, two theme files and one Country row
    	// removed.
    	if (cureVersion<90){
    		sqlCollection.add("CREATE TABLE tbl_benefits (bn_id integer, bn_biz_id integer, bn_type varchar, bn_date varchar)");
    		// At most one benefit row per (bn_id, bn_biz_id) pair.
    		sqlCollection.add("CREATE UNIQUE INDEX bn_master ON tbl_benefits(bn_id,bn_biz_id)");

    		// Three columns on tbl_loyalty, the table created under 80.
    		sqlCollection.add("alter table tbl_loyalty add lo_bn_id integer");
    		sqlCollection.add("alter table tbl_loyalty add lo_customer_card_redeemed varchar");
    		sqlCollection.add("alter table tbl_loyalty add lo_customer_card_code varchar");

    		// At most one order per (ord_server_id, ord_biz_id) pair; this index goes on a table
    		// that already holds data.
    		sqlCollection.add("CREATE UNIQUE INDEX order_master ON tbl_orders(ord_server_id,ord_biz_id)");
    		sqlCollection.add("alter table tbl_orders add ord_long_id varchar");
    		sqlCollection.add("alter table tbl_orders add ord_status_name varchar");
    		sqlCollection.add("alter table tbl_orders add ord_currency varchar");
    		sqlCollection.add("alter table tbl_orders add ord_products varchar");

    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('error.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('done.svg')");

    		// Deletes country 244 from the Country table, which none of these statements create.
    		sqlCollection.add("delete FROM Country where country_id=244");
    	}
    	// Below 95: a coupon can appear once per (cou_id, cou_biz_id, redeem_code). SQLite treats
    	// NULLs in a unique index as distinct, so rows whose redeem_code is NULL do not conflict.
    	if (cureVersion<95){
    		sqlCollection.add("CREATE UNIQUE INDEX coup_master ON tbl_coupons(cou_id,cou_biz_id,redeem_code)");
    	}
    	// Below 110: time zone, direction and calendar hour lookup tables, two customer columns
    	// and five more push columns.
    	if (cureVersion<110){
    		//new time zone table
    		sqlCollection.add("CREATE TABLE tbl_time_zone (tz_id text,tz_name text)");        	
    		// tz_id holds the UTC offset in hours as text, with half hours as .5, such as '-3.5'
    		// or '5.5'.
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-11', 'Samoa Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-10', 'Hawaiian Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-9', 'Alaskan Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-8', 'Pacific Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-7', 'Mountain Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-6', 'Central Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-5', 'Eastern Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-4', 'Atlantic Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-3.5', 'Newfoundland and Labrador Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-3', 'E. South America Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-2', 'Mid-Atlantic Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('-1', 'Azores Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('0', 'UTC')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('1', 'Central Europe Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('2', 'E. Europe Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('3', 'E. Africa Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('3.5', 'Iran Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('4', 'Arabian Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('4.5', 'Transitional Islamic State of Afghanistan Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('5', 'West Asia Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('5.5', 'India Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('6', 'Central Asia Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('6.5', 'Myanmar Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('7', 'North Asia Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('8', 'China Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('9', 'Korea Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('10', 'E. Australia Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('11', 'Central Pacific Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('11.5', 'Central Pacific Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('12', 'New Zealand Standard Time')");
    		sqlCollection.add("INSERT INTO tbl_time_zone (tz_id, tz_name) VALUES ('13', 'Tonga Standard Time')");        	        	
    		// Two-row lookup pairing the text direction ids 'ltr' and 'rtl' with display names.
    		sqlCollection.add("CREATE TABLE tbl_dir (d_id text,d_name text)");
    		sqlCollection.add("INSERT INTO tbl_dir (d_id, d_name) VALUES ('ltr', 'Left to Right')");
    		sqlCollection.add("INSERT INTO tbl_dir (d_id, d_name) VALUES ('rtl', 'Right to Left')");

    		//hours table
    		sqlCollection.add("CREATE TABLE calendar_hours (hour_id INTEGER PRIMARY KEY,hour_name TEXT)");
    		// 288 rows in 5-minute steps over one day (24 × 60 / 5 = 288). hour_id n stands for (n
    		// − 1) × 5 minutes after midnight: 109 gives 540 minutes, '09:00', and 288 gives 1435
    		// minutes, '23:55'.
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (1, '00:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (2, '00:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (3, '00:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (4, '00:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (5, '00:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (6, '00:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (7, '00:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (8, '00:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (9, '00:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (10, '00:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (11, '00:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (12, '00:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (13, '01:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (14, '01:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (15, '01:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (16, '01:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (17, '01:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (18, '01:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (19, '01:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (20, '01:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (21, '01:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (22, '01:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (23, '01:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (24, '01:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (25, '02:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (26, '02:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (27, '02:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (28, '02:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (29, '02:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (30, '02:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (31, '02:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (32, '02:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (33, '02:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (34, '02:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (35, '02:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (36, '02:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (37, '03:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (38, '03:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (39, '03:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (40, '03:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (41, '03:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (42, '03:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (43, '03:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (44, '03:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (45, '03:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (46, '03:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (47, '03:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (48, '03:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (49, '04:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (50, '04:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (51, '04:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (52, '04:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (53, '04:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (54, '04:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (55, '04:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (56, '04:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (57, '04:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (58, '04:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (59, '04:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (60, '04:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (61, '05:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (62, '05:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (63, '05:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (64, '05:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (65, '05:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (66, '05:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (67, '05:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (68, '05:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (69, '05:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (70, '05:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (71, '05:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (72, '05:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (73, '06:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (74, '06:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (75, '06:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (76, '06:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (77, '06:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (78, '06:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (79, '06:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (80, '06:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (81, '06:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (82, '06:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (83, '06:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (84, '06:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (85, '07:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (86, '07:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (87, '07:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (88, '07:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (89, '07:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (90, '07:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (91, '07:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (92, '07:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (93, '07:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (94, '07:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (95, '07:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (96, '07:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (97, '08:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (98, '08:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (99, '08:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (100, '08:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (101, '08:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (102, '08:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (103, '08:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (104, '08:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (105, '08:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (106, '08:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (107, '08:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (108, '08:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (109, '09:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (110, '09:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (111, '09:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (112, '09:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (113, '09:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (114, '09:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (115, '09:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (116, '09:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (117, '09:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (118, '09:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (119, '09:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (120, '09:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (121, '10:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (122, '10:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (123, '10:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (124, '10:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (125, '10:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (126, '10:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (127, '10:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (128, '10:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (129, '10:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (130, '10:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (131, '10:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (132, '10:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (133, '11:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (134, '11:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (135, '11:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (136, '11:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (137, '11:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (138, '11:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (139, '11:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (140, '11:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (141, '11:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (142, '11:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (143, '11:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (144, '11:55')");
    		// Following the same rule, id 145 is 144 × 5 = 720 minutes after midnight, which is
    		// '12:00'.
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (145, '12:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (146, '12:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (147, '12:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (148, '12:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (149, '12:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (150, '12:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (151, '12:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (152, '12:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (153, '12:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (154, '12:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (155, '12:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (156, '12:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (157, '13:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (158, '13:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (159, '13:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (160, '13:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (161, '13:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (162, '13:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (163, '13:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (164, '13:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (165, '13:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (166, '13:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (167, '13:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (168, '13:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (169, '14:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (170, '14:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (171, '14:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (172, '14:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (173, '14:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (174, '14:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (175, '14:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (176, '14:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (177, '14:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (178, '14:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (179, '14:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (180, '14:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (181, '15:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (182, '15:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (183, '15:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (184, '15:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (185, '15:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (186, '15:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (187, '15:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (188, '15:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (189, '15:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (190, '15:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (191, '15:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (192, '15:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (193, '16:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (194, '16:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (195, '16:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (196, '16:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (197, '16:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (198, '16:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (199, '16:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (200, '16:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (201, '16:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (202, '16:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (203, '16:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (204, '16:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (205, '17:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (206, '17:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (207, '17:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (208, '17:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (209, '17:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (210, '17:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (211, '17:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (212, '17:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (213, '17:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (214, '17:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (215, '17:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (216, '17:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (217, '18:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (218, '18:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (219, '18:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (220, '18:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (221, '18:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (222, '18:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (223, '18:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (224, '18:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (225, '18:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (226, '18:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (227, '18:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (228, '18:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (229, '19:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (230, '19:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (231, '19:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (232, '19:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (233, '19:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (234, '19:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (235, '19:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (236, '19:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (237, '19:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (238, '19:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (239, '19:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (240, '19:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (241, '20:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (242, '20:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (243, '20:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (244, '20:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (245, '20:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (246, '20:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (247, '20:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (248, '20:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (249, '20:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (250, '20:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (251, '20:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (252, '20:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (253, '21:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (254, '21:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (255, '21:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (256, '21:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (257, '21:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (258, '21:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (259, '21:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (260, '21:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (261, '21:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (262, '21:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (263, '21:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (264, '21:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (265, '22:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (266, '22:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (267, '22:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (268, '22:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (269, '22:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (270, '22:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (271, '22:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (272, '22:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (273, '22:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (274, '22:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (275, '22:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (276, '22:55')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (277, '23:00')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (278, '23:05')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (279, '23:10')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (280, '23:15')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (281, '23:20')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (282, '23:25')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (283, '23:30')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (284, '23:35')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (285, '23:40')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (286, '23:45')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (287, '23:50')");
    		sqlCollection.add("insert into calendar_hours (hour_id, hour_name) VALUES (288, '23:55')");        	                      

    		// Two customer columns; existing customers keep NULL in each.
    		sqlCollection.add("alter table tbl_Customers add cust_last_seen varchar");
    		sqlCollection.add("alter table tbl_Customers add new_messages varchar");

    		//notifications
    		sqlCollection.add("alter table tbl_push add push_type varchar");
    		// With the line above, tbl_push gains five more columns on top of those added under
    		// 50; the unique index on (push_id, push_biz_id) stays in place.
    		sqlCollection.add("alter table tbl_push add push_external_id varchar");
    		sqlCollection.add("alter table tbl_push add push_level varchar");
    		sqlCollection.add("alter table tbl_push add push_mod_id varchar");
    		sqlCollection.add("alter table tbl_push add push_view_android varchar");        	        	
    	}
    	if (cureVersion<111){
    		//rebuild tbl_events with meet_secondary_id in the primary key
    		sqlCollection.add("CREATE TABLE tbl_events_copy ( meet_id varchar NOT NULL,meet_secondary_id integer NOT NULL, meet_biz_id integer NOT NULL,meet_emp_pic varchar, meet_emp_id integer , meet_emp_name varchar, meet_type_id integer, meet_type_name varchar, meet_start_timestamp varchar, meet_end_timestamp varchar,meet_cust_name varchar, PRIMARY KEY(meet_id,meet_secondary_id,meet_biz_id) ) ");
    		// The old key (meet_id, meet_biz_id) was unique, and every copied row gets
    		// meet_secondary_id 0, so each old row still has a unique value under the new
    		// three-column key.
    		sqlCollection.add("INSERT INTO tbl_events_copy (meet_id,meet_secondary_id, meet_biz_id,meet_emp_pic , meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp ,meet_cust_name) SELECT meet_id,0, meet_biz_id,meet_emp_pic, meet_emp_id, meet_emp_name, meet_type_id, meet_type_name, meet_start_timestamp, meet_end_timestamp ,meet_cust_name FROM tbl_events");
    		// The drop follows the copy so the rows survive, and the rename after it puts
    		// tbl_events back under its usual name.
    		sqlCollection.add("DROP TABLE tbl_events");
    		sqlCollection.add("ALTER TABLE tbl_events_copy RENAME TO tbl_events");
    	}
    	// Below 150: one column on tbl_favorites and one on tbl_orders; existing rows keep NULL.
    	if (cureVersion<150){
    		sqlCollection.add("alter table tbl_favorites add column accept_cash varchar");
    		sqlCollection.add("alter table tbl_orders add ord_comments varchar");    		
    	}
    	// Below 160: theme files, a module row id, the personal-zone table, payment request and
    	// document tables, each with its unique index.
    	if (cureVersion<160){
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('32.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod32.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('mod8.svg')");    		
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('adddoc.svg')");
    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('attach.svg')");

    		// Adds bm_row_id to tbl_biz_module, a table that none of these statements create.
    		sqlCollection.add("alter table tbl_biz_module add bm_row_id integer");
    		sqlCollection.add("CREATE TABLE tbl_personl_zone (pz_id integer NOT NULL PRIMARY KEY AUTOINCREMENT, pz_biz_id integer, pz_type varchar, pz_label varchar)");  

    		//payment requests
    		sqlCollection.add("CREATE TABLE tbl_pay_request (ord_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,ord_biz_id integer,ord_cust_id varchar,ord_server_id integer,ord_date varchar,ord_due_date varchar,ord_title varchar,ord_sub_total varchar,ord_vat varchar,ord_total varchar,ord_paymentMethodType varchar,ord_paymentMethodLast4Digits varchar,ord_paymentStatus varchar,ord_long_id varchar,ord_currency varchar,ord_products varchar)");    		    		
    		// At most one payment request per (ord_server_id, ord_biz_id) pair.
    		sqlCollection.add("CREATE UNIQUE INDEX request_master ON tbl_pay_request(ord_server_id,ord_biz_id)");

    		sqlCollection.add("insert into tbl_theme_files (tf_file_name) values ('12.svg')");
    		
    		//Documents
    		sqlCollection.add("CREATE TABLE tbl_documents (do_id integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
    				"do_biz_id integer,do_cust_id varchar,do_server_id integer,do_date varchar," +
    				"do_send_date varchar,do_receive_date varchar,do_type varchar," +
    				"do_title varchar,do_url varchar,do_added_by varchar,do_local_path varchar, do_external_id integer, do_view varchar,do_form_id integer)");
    		// At most one document per (do_server_id, do_biz_id) pair; do_id is assigned
    		// automatically.
    		sqlCollection.add("CREATE UNIQUE INDEX documents_master ON tbl_documents(do_server_id,do_biz_id)");
    	}
    	
    	if (cureVersion<170){}
        return sqlCollection;
    }
    /**
     * Full cleanup: deletes files in bizImages/<bizId> as well as modimg/<bizId> and the theme
     * subfolders.
     */
    private void deleteCorruptedImages(){
    	deleteCorruptedImages(true);
    }
    /**
     * Deletes files one level deep in up to three places under bizDir: bizImages/<bizId> when
     * deleteBizImages is true, modimg/<bizId> in either case, and each subfolder of theme.
     * File.delete results are ignored, and a non-empty nested folder is left in place because
     * File.delete does not remove a directory that still has contents.
     */
    private void deleteCorruptedImages(boolean deleteBizImages){
    	// With bizId "57" this names bizDir/bizImages/57.
    	File f = new File(bizDir, String.format("/bizImages/%s",bizId));
        // isDirectory is false for a path that does not exist, so a missing folder is skipped
        // without error.
        if (deleteBizImages&&f.isDirectory()){        	
        	// list returns bare names, so each one is joined with the folder again before it is
        	// deleted.
        	final String[] children = f.list();
        	for (String child : children) {            		
        		new File(f, child).delete();
	        }
        }
        // Cleared whatever the flag says, so the call under 80 still empties modimg/<bizId>.
        f = new File(bizDir, String.format("/modimg/%s",bizId));
        if (f.isDirectory()){        	
        	final String[] children = f.list();
        	for (String child : children) {            		
        		new File(f, child).delete();
	        }
        }
        // Only subfolders of theme are emptied; plain files directly in theme are skipped because
        // isDirectory is false for them.
        f = new File(bizDir, "/theme/");
        if (f.isDirectory()){        	
        	final String[] children = f.list();
        	for (String child : children) {
        		// Builds the same path as new File(f, child), from bizDir and the theme folder
        		// name.
        		File f2 = new File(bizDir, String.format("/theme/%s",child));        		
        		if (f2.isDirectory()){
        			final String[] children2 = f2.list();
                	for (String child2 : children2) {            		
                		new File(f2, child2).delete();
                	}
        		}        		
	        }
        }
    }
}
