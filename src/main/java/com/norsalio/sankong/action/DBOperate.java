/*
 * Runs every SQLite read and write for the app through one shared DBOperate instance. The instance
 * opens the database through DatabaseHelper when it is built and keeps that writable handle until
 * close. Query methods return raw Cursors that the caller owns and must close. Some cursors are
 * already moved to the first row and some are left before it, so a caller looping with moveToNext
 * has to know which kind it got. Rows are soft-deleted by setting state to 0, and queryData and
 * the one-argument queryDataById return only rows whose state is 1.
 */
package com.norsalio.sankong.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norsalio.sankong.widget.DatabaseContext;

public class DBOperate {

	private DatabaseHelper dbHelper;
	private SQLiteDatabase database;
	/**
	 * Holds the single shared instance; close() sets it back to null so that the next getInstance
	 * builds a new one.
	 */
	private static DBOperate dbOperate = null;

	/**
	 * Passed to DatabaseHelper as the schema version; onUpgrade there is empty, so raising this
	 * number runs no migration.
	 */
	public static int db_version = 1;

	//db table name
	public static final String TABLE_NAME_FERTI_TYPE = "fertilizer_type";//肥料类型
	public static final String TABLE_NAME_FERTILIZER = "fertilizer";//肥料名称,农家肥
	public static final String TABLE_NAME_PRE_CROP = "pre_crop";//前作
	public static final String TABLE_NAME_PRE_FERT = "pre_fertilizer";
	public static final String TABLE_NAME_FIELD = "field";//田块信息
	public static final String TABLE_NAME_RICE = "rice";//米名称
	public static final String TABLE_NAME_PLAN_STAGE = "plant_stage";//季型信息
	public static final String TABLE_NAME_FERTI_SCHEDULE = "fertilization_schedule";
	public static final String TABLE_NAME_PLANT_MANNER = "plant_manner";
	public static final String TABLE_NAME_FEEdBACK = "feedback";
	
	/**
	 * Opens the writable database at once. DatabaseHelper creates no tables, so every table
	 * queried here must already exist in the database file.
	 */
	private DBOperate(DatabaseContext context) {

		dbHelper = new DatabaseHelper(context, null, db_version);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Only the first call uses its context argument; later calls return the same object until
	 * close() is called.
	 */
	public static DBOperate getInstance(DatabaseContext context) {
		if (dbOperate == null) {
			dbOperate = new DBOperate(context);
		}

		return dbOperate;
	}

	/**
	 * 根据 type_id 获得相应的 fertilizer 游标
	 * @param type
	 * @return
	 */
	public Cursor getManureNameCursor(String... type) {
		// Adds one bound placeholder per argument: three types give "type_id in (?,?,?)". With no
		// arguments, every fertilizer row is returned instead.
		if (type.length != 0) {
			String selection = "type_id in (";
			for (int i = 0; i< type.length; i++) {
				selection = selection + "?";
				if (i == type.length - 1) {
					selection = selection + ")";
				} else {
					selection = selection + ",";
				}
			}
			Cursor cursor = database.query(TABLE_NAME_FERTILIZER, null, selection, type, null, null, null);

			return cursor;
		}

		// type 为空，返回全部肥料
		Cursor cursor = database.query(TABLE_NAME_FERTILIZER, null, null, null, null, null, null);
		return cursor;

	}

	/**
	 * 根据 fer_type 获取肥料游标
	 * @return
	 */
	public Cursor getFerNameCursor(String ferType) {
		// Returns only the id, name and fer_type columns, and only for rows whose fer_type equals
		// the argument.
		String[] columns = {"_id", "name", "fer_type"};

		String selection = "fer_type = ?";
		String[] selectionArgs = {ferType};

		Cursor cursor = database.query(TABLE_NAME_FERTILIZER, columns, selection, selectionArgs, null, null, null);

		return cursor;
	}

	/**
	 * 获取田块游标
	 * @return
	 */
	public Cursor getFieldListCursor() {

		// The inner join drops any field whose plant_manner_id has no matching plant_manner row.
		String sql = "select a.*, b.name as plant_manner_name from " + TABLE_NAME_FIELD + " a" + " join " + TABLE_NAME_PLANT_MANNER + " b" + " on a.plant_manner_id = b._id";
		Cursor cursor = database.rawQuery(sql, null);

		return cursor;

	}

	/**
	 * 获取米名称列表游标
	 * @return
	 */
	public Cursor getRiceListCursor() {

		// The joins are written in the where clause, so a rice row is left out if its stage,
		// province or city has no match. The province column is named provinde_id in this table.
		String sql = "select a.*, b.plant_stage_name, c.province_name, d.city_name" + 
				" from " + TABLE_NAME_RICE + " a, " +  TABLE_NAME_PLAN_STAGE + " b, province c, city d" + 
				" where a.plant_stage_id = b._id and a.provinde_id = c._id" +
				" and a.city_id = d._id";
		Cursor cursor = database.rawQuery(sql, null);
		return cursor;

	}

	/**
	 * All four values are bound parameters; the cursor is left before its first row.
	 */
	public Cursor queryRiceIdFromName(String name,String provinceid,String cityid,String plantstageid) {
		String sql = "select _id from "+TABLE_NAME_RICE+" where name=? and provinde_id=? and "+
		"city_id=? and plant_stage_id=?";

		Cursor cursor = database.rawQuery(sql, new String[]{name,provinceid,cityid,plantstageid});
		return cursor;
	}
	/**
	 * Returns only the hybridization column of the rice row with the given _id.
	 */
	public Cursor queryHybirdizationFromId(String id) {
		String sql = "select hybridization from "+TABLE_NAME_RICE+" where _id=?";

		Cursor cursor = database.rawQuery(sql, new String[]{id});
		return cursor;
	}
	//获取米名称列表
	public Cursor queryRice(){
		String sql = "select * from "+TABLE_NAME_RICE;
		Cursor cursor = database.rawQuery(sql, null);
		return cursor;
	}

	//获取季型列表
	public Cursor queryPlantStage(){
		String sql = "select * from "+TABLE_NAME_PLAN_STAGE;
		Cursor cursor = database.rawQuery(sql, null);
		return cursor;
	}
	/**
	 * 获取省列表
	 * @return
	 */
	public Cursor getProvinceListCursor() {

		// Lists every province as _id and province_name, with no state filter.
		String sql = "select _id, province_name" + " from province";
		Cursor cursor = database.rawQuery(sql, null);

		return cursor;

	}

	/**
	 * 获取市列表
	 * @return
	 */
	public Cursor getCityListCursor(String province_id) {

		// Lists the cities of one province through the bound province_id.
		String sql = "select _id, city_name" + " from city where province_id = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{province_id});

		return cursor;

	}

	/**
	 * 获取县列表
	 * @return
	 */
	public Cursor getDistrictListCursor(String city_id) {

		// Lists the districts of one city through the bound city_id.
		String sql = "select _id, district" + " from district where city_id = ?";
		Cursor cursor = database.rawQuery(sql, new String[]{city_id});

		return cursor;

	}

	/**
	 * The stage name comes back under the alias timeName. The cursor is already on its first row,
	 * or empty if the join matched nothing.
	 */
	public Cursor getRiceNameTypeCursor() {

		//附带季型名称
		String sql = "select a.*,b.name as timeName from "+TABLE_NAME_RICE+" a join " + TABLE_NAME_PLAN_STAGE +
				" b on b._id = a.plant_stage_id";

		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();

		return cursor;
	}

	/**
	 * Same join as getRiceNameTypeCursor, but for one city, and the cursor is left before its
	 * first row.
	 */
	public Cursor getRiceNameTypeOfCityCursor(String city_id) {

		//附带季型名称
		String sql = "select a.*,b.name as timeName from "+TABLE_NAME_RICE+" a join " + TABLE_NAME_PLAN_STAGE +
				" b on b._id = a.plant_stage_id where a.city_id = ?";

		Cursor cursor = database.rawQuery(sql, new String[] { city_id });

		return cursor;

	}

	public Cursor QueryRiceByCityAndSeason(String cityId, int plantStageId) {

		String sql = "select * from " + TABLE_NAME_RICE + " where city_id = ?" + " and plant_stage_id = ?";
		// rawQuery binds only strings, so the int stage id is converted first; for example, 2 is
		// bound as "2".
		String[] selectionArgs = {cityId, String.valueOf(plantStageId)};
		Cursor cursor = database.rawQuery(sql, selectionArgs);

		return cursor;

	}

	//获取某个表的最大_id列
	public Cursor getMaxID(String table) {

		// The table name is joined into the SQL text, not bound, so it must be a real table name.
		// On an empty table max() still returns one row, holding null, under the alias _id.
		String sql = "select max(_id) as _id from " + table;
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();

		return cursor;
	}

	//获取反馈记录游标
	public Cursor getFeedbackListCursor() {
		// Returns only the id, field name and date columns of every feedback row.
		String[] columns = {"_id", "field_name","date"};
		
		Cursor cursor = database.query(TABLE_NAME_FEEdBACK, columns, null, null, null, null, null);
		
		return cursor;
	}
	/**
	 * The cursor is moved to the first row whose field_name matches, so getCount() or the
	 * moveToFirst result shows whether a record exists.
	 */
	public Cursor getFeedBackInfoByFieldName(String fieldname){
		
		String sql = "select _id,field_name from "+TABLE_NAME_FEEdBACK+" where field_name=?";
		String[] selectionArgs = {fieldname};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();
		return cursor;
	}
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
	 */
	public long insertData(String table, ContentValues values) {

		return database.insert(table, null, values);

	}

	/**
	 * Deletes rows for good rather than soft-deleting them; returns the number of rows removed,
	 * which is 0 when the id does not exist.
	 */
	public int deleteDateById(String table, String id) {

		String whereClause = "_id=?";
		String[] whereArgs = {id};

		return database.delete(table, whereClause, whereArgs);

	}

	/**
	 * Returns the number of rows updated; values holds only the columns to change.
	 */
	public int updateDataById(String table, String id, ContentValues values) {

		String whereClause = "_id=?";
		String[] whereArgs = {id};

		return database.update(table, values, whereClause, whereArgs);

	}

	/**
	 * Updates every row linked to the field, not just one row.
	 */
	public int updateDataByFieldId(String table, String fieldId, ContentValues values) {

		String whereClause = "field_id=?";
		String[] whereArgs = {fieldId};

		return database.update(table, values, whereClause, whereArgs);

	}

	/**
	 * Removes every row in the given table that belongs to the field.
	 */
	public int deleteDataByFieldId(String table, String fieldId) {

		String whereClause = "field_id=?";
		String[] whereArgs = {fieldId};

		return database.delete(table, whereClause, whereArgs);

	}

	//根据米的_id删除表中数据
	public int deleteDataByRiceId(String table, String riceId) {

		// Hard-deletes every row in the given table that refers to this rice.
		String whereClause = "rice_id=?";
		String[] whereArgs = {riceId};

		return database.delete(table, whereClause, whereArgs);

	}

	/**
	 * Both _id and add_id must match, so a row is only changed when the pair agrees.
	 */
	public int updateDataByIdAddId(String table, String id, String addId, ContentValues values) {

		String whereClause = "_id = ? and add_id = ?";
		String[] whereArgs = {id, addId};

		return database.update(table, values, whereClause, whereArgs);

	}
	//根据 addId 更新 cost
	public int updateCostByIdAddId(String table, String id, String addId, ContentValues values) {

		// Uses the same two-key where clause as updateDataByIdAddId.
		String whereClause = "_id=? and add_id = ?";
		String[] whereArgs = {id, addId};

		return database.update(table, values, whereClause, whereArgs);

	}

	//将删除的值状态变为0
	public void updateStateById(String table, String id) {
		// Soft delete: the row stays in the table but no longer passes the state=1 filter in
		// queryData and queryDataById(String). execSQL returns nothing, so the caller cannot tell
		// whether a row matched.
		String sql = "update " + table +" set state=0 " + " where _id=?";
		database.execSQL(sql, new Object[]{id});
	}

	/**
	 * Reads a row by primary key whatever its state, so soft-deleted rows are still returned here.
	 */
	public Cursor queryDataById(String table, String id) {

		String selection = "_id=?";
		String[] selectionArgs = {id};

		Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();

		return cursor;

	}

	/**
	 * Only works on tables that have a name column; the cursor is placed on the first match.
	 */
	public Cursor queryDataByName(String table, String name) {

		String selection = "name=?";
		String[] selectionArgs = {name};

		Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();

		return cursor;

	}

	/**
	 * Returns only active rows (state 1), with the cursor before the first row.
	 */
	public Cursor queryData(String table) {

		String selection = "state=?";
		String[] selectionArgs = {"1"};

		Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);

		return cursor;

	}

	/**
	 * Same filter as queryRiceIdFromName, but it returns all rice columns and the cursor is
	 * already on the first match.
	 */
	public Cursor queryFiledByTableName(String name,String province_id,String cityId,String plantstageid) {

		String sql = "select * from " + TABLE_NAME_RICE + " where name=? and provinde_id=? and city_id=? and plant_stage_id=?";
		String[] selectionArgs = {name,province_id,cityId,plantstageid};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		return cursor;

	}

	/**
	 * Returns every row with no state filter, so soft-deleted rows are included.
	 */
	public Cursor queryDataByTableName(String table) {

		Cursor cursor = database.query(table, null, null, null, null, null, null);

		return cursor;

	}
	
	/**
	 * Despite its name, takes no id: it returns the same state=1 rows as queryData, with the
	 * cursor already on the first row.
	 */
	public Cursor queryDataById(String table) {

		String selection = "state=?";
		String[] selectionArgs = {"1"};

		Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();

		return cursor;

	}

	/**
	 * The previous crop's name and its n, p and k values come from the fertilizer table through
	 * crop_id, aliased crop_name, crop_n, crop_p and crop_k.
	 */
	public Cursor queryPreCorpInfo(String fieldId) {

		String sql = "select a.*,b.name as crop_name," +
				"b.n as crop_n," +
				"b.p as crop_p," +
				"b.k as crop_k" +
				" from " + TABLE_NAME_PRE_CROP + " a join " + TABLE_NAME_FERTILIZER + " b " +
				
				"on b._id = a.crop_id where a.field_id = ?";
		String[] selectionArgs = {fieldId};
		Cursor cursor = database.rawQuery(sql, selectionArgs);

		return cursor;

	}

	public Cursor queryPreFertInfo(String fieldId) {

		// b.* comes first, so the _id column holds the fertilizer id, not the pre_fertilizer row
		// id. The weight comes from the pre_fertilizer row.
		String sql = "select b.*, a.fertilizer_id as fertilizer_id, a.weight" + 
				" from " + TABLE_NAME_PRE_FERT + " a join "+ TABLE_NAME_FERTILIZER+" b on b._id = a.fertilizer_id"+
				" where a.field_id = ?";

		String[] selectionArgs = {fieldId};
		Cursor cursor = database.rawQuery(sql, selectionArgs);

		return cursor;

	}

	/**
	 * Same join as queryPreCorpInfo without the nutrient columns, and the cursor is placed on the
	 * first row.
	 */
	public Cursor queryPreCorpInfos(String fieldId) {

		String sql = "select a.*,b.name as crop_name " +
				" from " + TABLE_NAME_PRE_CROP + " a join " + TABLE_NAME_FERTILIZER + " b " +
				"on b._id = a.crop_id where a.field_id = ?";
		String[] selectionArgs = {fieldId};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		return cursor;

	}
	
	//获取田块对应的米及季型信息
	public Cursor queryRiceInfo(String fieldId) {

		// Follows field to rice to plant_stage. The _id column is the rice id, and the field's
		// plant_manner_id is added at the end.
		String sql = "select b.*,c.name as stage_name,a.plant_manner_id" + 
				" from "+TABLE_NAME_FIELD+" a join "+TABLE_NAME_RICE+" b on b._id = a.rice_id join "+TABLE_NAME_PLAN_STAGE + 
				" c on c._id = b.plant_stage_id where a._id = ?";

		String[] selectionArgs = {fieldId};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		return cursor;

	}

	/**
	 * Returns the whole rice row for an id, with the cursor on that row if it exists.
	 */
	public Cursor queryRiceYLNumInfo(String rice_id) {

		String sql = "select * from "+TABLE_NAME_RICE+" where _id = ?";
		String[] selectionArgs = {rice_id};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		return cursor;

	}

	/**
	 * Like queryRiceYLNumInfo, but adds the stage name as stage_name. A rice whose stage is
	 * missing gives an empty cursor.
	 */
	public Cursor queryRiceInfoById(String rice_id) {

		String sql = "select b.*,c.name as stage_name"+
				" from "+TABLE_NAME_RICE+" b join "+TABLE_NAME_PLAN_STAGE+" c on c._id"+
				" = b.plant_stage_id where b._id = ?";

		String[] selectionArgs = {rice_id};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		return cursor;

	}

	//获取调肥信息
	public Cursor queryFertiliScheduleInfo(String fieldId) {

		// Returns every schedule row of the field, with the cursor before the first row.
		String selection = "field_id=?";
		String[] selectionArgs = {fieldId};

		Cursor cursor = database.query(TABLE_NAME_FERTI_SCHEDULE, null, selection, selectionArgs, null, null, null);

		return cursor;

	}

	//获取调肥信息
	public Cursor queryFertiliScheduleInfos(String fieldId, String add_id) {

		// Narrows to one add_id within the field and places the cursor on the first match.
		String selection = "field_id=? and add_id=?";
		String[] selectionArgs = {fieldId, add_id};

		Cursor cursor = database.query(TABLE_NAME_FERTI_SCHEDULE, null, selection, selectionArgs, null, null, null);
		cursor.moveToFirst();

		return cursor;

	}

	//获取肥料类型表数据
	public Cursor queryFertilizerType() {
		
		// Leaves out the fertilizer type whose name is '化肥', so the result holds only the other
		// types.
		String sql = "select *from "+TABLE_NAME_FERTI_TYPE+" where name!='化肥'" ;
		Cursor cursor = database.rawQuery(sql, null);
		cursor.moveToFirst();

		return cursor;

	}
	
	//获取化肥
	public Cursor queryFertilizerContain(int cropNo) {
		
		
		// Looks a fertilizer up by _id; the int is bound as its decimal string.
		String sql = "select * from "+TABLE_NAME_FERTILIZER +" where _id = ?" ;
		Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(cropNo)});
		cursor.moveToFirst();

		return cursor;

	}
	
	//获取化肥
	public Cursor queryFertilizerContain(String fertilizerName) {
		
		
		// Looks a fertilizer up by exact name; the cursor is placed on the first match.
		String sql = "select * from "+TABLE_NAME_FERTILIZER+" where name = ?" ;
		Cursor cursor = database.rawQuery(sql, new String[]{fertilizerName});
		cursor.moveToFirst();

		return cursor;

	}
	
	//根据 fieldId 获取田块信息
	public Cursor queryFieldInfo(String fieldId) {

		// Same join as getFieldListCursor but for one field; a field with no matching plant_manner
		// gives an empty cursor.
		String sql = "select a.*, b.name as plant_manner_name from "+ 
				TABLE_NAME_FIELD+" a join "+ TABLE_NAME_PLANT_MANNER +" b on a."+
				"plant_manner_id = b._id where a._id = ?";

		String[] selectionArgs = {fieldId};
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		cursor.moveToFirst();

		return cursor;
	}

	/**
	 * After this call, this object's database is null, so callers must get a new instance through
	 * getInstance before they query again.
	 */
	public void close() {
		dbHelper.close();
		dbHelper = null;
		database = null;
		dbOperate = null;
	}

}
