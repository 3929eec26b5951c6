package ir.beltera.rasad.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app database "rasad.db". The first time, it is built from the asset database.sql
 * (schema and seed rows; a statement ends with ";" at the end of a line, lines starting with
 * "--" are comments).
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "rasad.db";
    private Context myContext;
    private List<String> statements;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Builds the database when its file does not exist yet: reads the statements of database.sql,
     * then opening the database runs them in onCreate.
     */
    public void createDataBase() throws IOException {
        if (myContext.getDatabasePath(DB_NAME).exists()) {
            return;
        }
        statements = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getAssets().open("database.sql"), "UTF-8"));
        StringBuilder q = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().startsWith("--")) {
                continue;
            }
            q.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                statements.add(q.toString());
                q.setLength(0);
            }
        }
        reader.close();
        getWritableDatabase();
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        return getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String q : statements) {
            db.execSQL(q);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
