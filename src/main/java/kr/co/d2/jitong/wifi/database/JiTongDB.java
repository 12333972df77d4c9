/*
 * Answers read-only queries for wifi spots and points of interest from a SQLite file bundled as an
 * app asset. The first construction copies that asset into the app's databases directory unless a
 * readable copy is already there. Each public query wraps its work in an Executor and hands it to
 * doExecute. doExecute opens a fresh read-only connection, runs the executor, closes the
 * connection, and returns null if anything throws. Cursor rows become WifiVo or PoiVo objects
 * before the cursor is closed, so callers must handle a null result as well as an empty list.
 */
package kr.co.d2.jitong.wifi.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kr.co.d2.jitong.wifi.util.SP;
import kr.co.d2.jitong.wifi.util.Util;
import kr.co.d2.jitong.wifi.vo.PoiVo;
import kr.co.d2.jitong.wifi.vo.WifiVo;

public class JiTongDB {
    private static final String TAG = "JiTongDB";

    /**
     * Holds the single shared instance; its helper keeps whichever Context reached get first for
     * the life of the process.
     */
    private static JiTongDB instance = null;
    protected JiTongDBDBHelper dbHelper;

    private JiTongDB(Context context) {
        dbHelper = new JiTongDBDBHelper(context);
    }

    /**
     * Creates the instance under the class lock on first use. Later calls ignore their context
     * argument and return the same object.
     */
    public static JiTongDB get(Context context) {
        if (instance == null) {
            synchronized (JiTongDB.class) {
                if (instance == null)
                    instance = new JiTongDB(context);
            }
        }

        return instance;
    }

    /**
     * A unit of work run by doExecute against an open connection; whatever it returns becomes
     * doExecute's result.
     */
    public interface Executor {
        Object execute(SQLiteDatabase db);
    }

    @SuppressWarnings("unchecked")
	public List<WifiVo> getWifiData(final String lati, final String longi, final int type) {
    	return (List) doExecute(new Executor() {
            @Override
            public Object execute(SQLiteDatabase db) {

            	String sql = null;
            	if(type ==1){
            		Util.LogD("DbAdater","자기위치기준 쿼리");
            		// The coordinates are spliced into the SQL text, so they must be numeric
            		// strings. With lati "37.5", a row whose s_lati is 38.0 gets a = 0.5 and sorts
            		// ahead of a row with 39.0 (a = 1.5).
            		sql = "select * , abs(s_lati -" + lati  + ") as a , "+
                "abs(s_longi - " + longi  + ") as b"+
                " from wifi where "+
                "abs(s_lati - " + lati  + ") < 10 " +
                "and "+
                "abs(s_longi - " + longi  + ") < 10 " +
                "order by a asc " +
                " ,b asc " +
                " limit 100";
            	}else if(type==2){
            		Util.LogD("DbAdater","type=2 전체쿼리");
            		sql = "SELECT * FROM wifi limit 100";
            	}
            		
                Cursor c = db.rawQuery(sql, null);

                List<WifiVo> list = new ArrayList<WifiVo>();
                try {
                    // moveToFirst is false on an empty result, so the method returns an empty list
                    // rather than null.
                    boolean first = c.moveToFirst();
                    if (first) {
                        do {
                            WifiVo wifiVo = new WifiVo(c);
                            list.add(wifiVo);
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }

                return list;
            }
        });
    }

    /**
     * Returns the first wifi row whose id equals seq, or null when no row matches or the query
     * throws. seq is appended unquoted to the SQL text.
     */
    public WifiVo getWifiData(final String seq) {
        return (WifiVo) doExecute(new Executor() {
            @Override
            public Object execute(SQLiteDatabase db) {
                Cursor c = db.rawQuery("SELECT * FROM wifi where id =" + seq, null);

                WifiVo wifiVo = null;
                try {
                    boolean first = c.moveToFirst();
                    if (first) {
                        wifiVo = new WifiVo(c);
                    }
                } finally {
                    c.close();
                }

                return wifiVo;
            }
        });
    }

    /**
     * Same lookup as the wifi version, but against poi_g, producing a PoiVo.
     */
    public PoiVo getPoiDataWithSeq(final String seq) {
        return (PoiVo) doExecute(new Executor() {
            @Override
            public Object execute(SQLiteDatabase db) {
                Cursor c = db.rawQuery("SELECT * FROM poi_g where id =" + seq, null);

                PoiVo poiVo = null;
                try {
                    boolean first = c.moveToFirst();
                    if (first) {
                        poiVo = new PoiVo(c);
                    }
                } finally {
                    c.close();
                }

                return poiVo;
            }
        });
    }

    @SuppressWarnings("unchecked")
	public List<PoiVo> getPoiData(final String type) {
        return (List) doExecute(new Executor() {
            @Override
            public Object execute(SQLiteDatabase db) {

            	String sql = null;
            	if(type.equals("ALL")||type.equals("THEME"))
            		sql = "SELECT * FROM poi_g ";
            	else if(type.equals("SHOPPING"))
		    		   sql = "SELECT * FROM poi_g where grouping ='shopping'";
            	else if(type.equals("FOOD"))
		    		   sql = "SELECT * FROM poi_g where grouping ='food'";
            	else if(type.equals("CAFE"))
		    		   sql = "SELECT * FROM poi_g where grouping ='cafe'";
		    	else if(type.equals("HOTEL"))
		    		   sql = "SELECT * FROM poi_g where grouping ='hotel'";
		    	else if(type.equals("BEAUTY"))
		    		   sql = "SELECT * FROM poi_g where grouping ='beauty'";
		    	else if(type.equals("VISA"))
		    		   sql = "SELECT * FROM poi_g where grouping ='visa'";
            	
                Cursor c = db.rawQuery(sql, null);

                List<PoiVo> list = new ArrayList<PoiVo>();
                try {
                    boolean first = c.moveToFirst();
                    if (first) {
                        do {
                            PoiVo poiVo = new PoiVo(c);
                            list.add(poiVo);
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }

                return list;
            }
        });
    }

    @SuppressWarnings("unchecked")
	 public List<PoiVo> getPoiSearchData(final String qry) {
        return (List) doExecute(new Executor() {
            @Override
            public Object execute(SQLiteDatabase db) {
                // the search term is bound as an argument, not concatenated into the SQL
                String pattern = "%" + qry + "%";
                Cursor c = db.rawQuery(
                		"select * from poi_g where name like ? or kname like ? or ename like ? or jname like ?;",
                        new String[] { pattern, pattern, pattern, pattern });

                List<PoiVo> list = new ArrayList<PoiVo>();
                try {
                    boolean first = c.moveToFirst();
                    if (first) {
                        do {
                            PoiVo poiVo = new PoiVo(c);
                            list.add(poiVo);
                        } while (c.moveToNext());
                    }
                } finally {
                    c.close();
                }

                return list;
            }
        });
	}

    /**
     * Opens a new connection per call and closes it in finally, even after an exception. A failure
     * is only logged, and the method falls through to return null.
     */
    protected Object doExecute(Executor executor) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.openDataBase();
            Object obj = executor.execute(db);

            return obj;
        } catch (Exception e) {
        	Util.LogD(TAG, "DB Error : " + e);
        } finally {
            // Closing here is why each executor builds its value objects and closes its cursor
            // before returning.
            if (db != null)
                db.close();
        }

        return null;
    }

    /**
     * getColumnIndex yields -1 for an unknown column, so this returns null instead of letting
     * getString fail.
     */
    public static String getString(Cursor c, String col) {
        int idx = c.getColumnIndex(col);
        return idx >= 0 ? c.getString(idx) : null;
    }

    // 헬퍼 클래스
    protected class JiTongDBDBHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "jitong.sqlite";
        /**
         * Filled in by initDB before createDataBase needs it; every path in this helper is DB_PATH
         * + DB_NAME.
         */
        private String DB_PATH = "";

        /**
         * The most recent connection from openDataBase, closed again by close().
         */
        private SQLiteDatabase dataBase;

        private final Context context;

        public JiTongDBDBHelper(Context context) {
            // Version 1 with empty onCreate and onUpgrade means the schema and rows come only from
            // the copied asset.
            super(context, DB_NAME, null, 1);
            this.context = context;

            initDB();
        }

        private void initDB() {
            // From API 17 the data directory comes from ApplicationInfo; older releases build the
            // conventional /data/data path from the package name.
            if (Build.VERSION.SDK_INT >= 17) {
                DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
            }

            createDataBase();
        }

        private void createDataBase() {

            // A file that exists but cannot be opened read-only counts as absent, so it is
            // recopied.
            boolean dbExist = checkDataBase();

            if (!dbExist) {

                // Touching the database here makes the helper create the databases directory, so
                // the FileOutputStream in copyDataBase has a place to write. Its connection is
                // closed and the empty file it leaves is then overwritten by the copy.
                this.getReadableDatabase();
                this.close();
                try {
                    copyDataBase();
                    // Stored only after a successful copy; if the copy fails, the partial file is
                    // deleted, so the next construction retries.
                    SP.setData(context, "DB_VERSION", Util.DEFAULT_DB_VERSION);
                    Util.LogD(TAG, "createDatabase database created");
                } catch (Exception ex) {
                	Util.LogE(TAG, ex + "");
                	// Removing the half-written file lets the next construction see it as missing
                	// and copy again.
                	context.deleteDatabase(DB_NAME);
                }
            }

            Util.LogD(TAG, "============= dbExist - " + dbExist);
        }

        /**
         * Reports true only when the file opens read-only; any exception (for example a missing
         * file) leaves checkDB null, giving false.
         */
        private boolean checkDataBase() {

            SQLiteDatabase checkDB = null;
            try {
                String myPath = DB_PATH + DB_NAME;
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            } catch (Exception e) {
                // database file does not exist yet
            }

            if (checkDB != null) {
                checkDB.close();
            }

            return checkDB != null;
        }

        /**
         * Streams the asset into place, overwriting the empty file made by getReadableDatabase.
         */
        private void copyDataBase() throws IOException {
            InputStream mInput = context.getAssets().open(DB_NAME);
            String outFileName = DB_PATH + DB_NAME;

            OutputStream mOutput = new FileOutputStream(outFileName);
            // Reads at most 1024 bytes per pass; a 3000-byte asset is written as 1024, 1024 and
            // 952.
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream; stopping on 0 as well also ends on that value.
            try {
                while ((mLength = mInput.read(mBuffer)) > 0) {
                    mOutput.write(mBuffer, 0, mLength);
                }

                mOutput.flush();
            } finally {
                // Both streams are closed whether the copy loop finishes or throws; the exception
                // still reaches createDataBase.
                mOutput.close();
                mInput.close();
            }
        }

        /**
         * Each call opens a new read-only connection and replaces the dataBase field. doExecute
         * closes that connection after one unit of work.
         */
        public SQLiteDatabase openDataBase() {
            String myPath = DB_PATH + DB_NAME;
            dataBase = SQLiteDatabase.openDatabase(myPath, null,
                            SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            return dataBase;
        }

        @Override
        public synchronized void close() {
            if (dataBase != null)
                dataBase.close();

            super.close();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
