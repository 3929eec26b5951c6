/*
 * Wraps one local SQLite database that stores news, categories, sites, robots, articles, tag
 * groups, provinces, cities and a single settings row. Ins* methods turn server JSON records into
 * INSERT OR REPLACE or DELETE statements run through Query: numeric fields are concatenated into
 * the SQL and text fields are bound to ? placeholders in order. get* methods build SELECT text,
 * often with a caller-supplied WHERE fragment appended. They map cursor columns by position into
 * the app's object types and return whatever was collected before any exception, which is only
 * logged through MyApp.Log. The database field is only assigned in open() within this class, so
 * open() must run before any query method. Several methods read or write shared state on MyApp,
 * such as city, cityObject, tcity, user and share.
 */
package ir.beltera.rasad.tools;

import br.com.goncalves.pugnotification.notification.PugNotification;

import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import ir.beltera.rasad.MyApp;
import ir.beltera.rasad.R;
import ir.beltera.rasad.fragment.Article;
import ir.beltera.rasad.object.ArticleObject;
import ir.beltera.rasad.object.MainMenuItem;
import ir.beltera.rasad.object.MainMenuRowItem;
import ir.beltera.rasad.object.Object_City;
import ir.beltera.rasad.object.Object_Robot;
import ir.beltera.rasad.object.Object_rasad_categories;
import ir.beltera.rasad.object.Object_rasad_news;
import ir.beltera.rasad.object.Object_rasad_site;
import ir.beltera.rasad.object.Tag_GroupsObject;
import ir.beltera.rasad.object.UserInfo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBClass {

	/**
	 * Built in the constructor; also supplies the writable handle in open() and is released by
	 * close().
	 */
	private DataBaseHelper dbHelper;
	/**
	 * Handle used by every read and write here; it stays null until open() assigns it.
	 */
	public SQLiteDatabase database;
	/**
	 * Shared by Query and the fetch helpers at the end of the class; the get* methods declare
	 * local cursors that hide this field.
	 */
	private Cursor cursor;
	/**
	 * Holds the last exception text from Insert or Query; nothing here resets it, so it keeps an
	 * old message after later successful calls.
	 */
	public String error = "";

	/**
	 * Creation failure is rethrown as java.lang.Error rather than an Exception, so a caller's
	 * catch (Exception) will not intercept it; an SQLException from opening propagates unchanged.
	 */
	public DBClass(Context context) {
		dbHelper = new DataBaseHelper(context);
		try {
			dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * Upserts one record into tagnews, with the same layout as InsNews except that the last column
	 * is the integer wrl_wgr_id. Any missing key throws while the arguments are being built, so
	 * nothing is written and the error is only logged.
	 */
	public void InsNews2(JSONObject json) {
		try {
			// Booleans become 0/1 literals, e.g. nws_special true and nws_special2 false put
			// ",1,0," before wrl_wgr_id.
			int p1 = json.getBoolean("nws_special") ? 1 : 0;
			int p2 = json.getBoolean("nws_special2") ? 1 : 0;

			// The nine bound strings must line up with the ? marks in order: title, summary, link,
			// date, pdate, then photo, then maincat, subcat, site.
			Query("INSERT OR REPLACE INTO tagnews (nws_id,nws_title,nws_summary,nws_link,nws_date,nws_pdate,nws_sit_id,nws_sct_id,nws_photo,nws_lang_type,nws_maincat,nws_subcat,nws_site,nws_special,nws_special2,wrl_wgr_id) VALUES ("

					+ json.getInt("nws_id") + ",?,?,?,?,?," + json.getInt("nws_sit_id") + "," + json.getInt("nws_sct_id")
					+ ",?," + json.getInt("nws_lang_type") + ",?,?,?," + p1 + "," + p2 + "," + json.getInt("wrl_wgr_id") + ")",
					new String[] {
							json.getString("nws_title"),
							json.getString("nws_summary"),
							json.getString("nws_link"),
							json.getString("nws_date"),
							json.getString("nws_pdate"),
							json.getString("nws_photo"),
							json.getString("nws_maincat"),
							json.getString("nws_subcat"),
							json.getString("nws_site")
					}

			);
		} catch (JSONException e) {
			MyApp.Log("InsNews2 ERROR", e.toString());
		}
	}

	/**
	 * Upserts one record into news; the ten bound strings fill the ? marks in order, ending with
	 * nws_parameter.
	 */
	public void InsNews(JSONObject json) {
		try {
            int p1 = json.getBoolean("nws_special") ? 1 : 0;
            int p2 = json.getBoolean("nws_special2") ? 1 : 0;

			Query("INSERT OR REPLACE INTO news (nws_id,nws_title,nws_summary,nws_link,nws_date,nws_pdate,nws_sit_id,nws_sct_id,nws_photo,nws_lang_type,nws_maincat,nws_subcat,nws_site,nws_special,nws_special2,nws_parameter) VALUES ("
							+ json.getInt("nws_id") + ",?,?,?,?,?," + json.getInt("nws_sit_id") + ","
							+ json.getInt("nws_sct_id") + ",?,"
							+ json.getInt("nws_lang_type") + ",?,?,?,"+p1+","+p2+",?)",
                    new String[] { 
                    		json.getString("nws_title"),
                    		json.getString("nws_summary"),
                    		json.getString("nws_link"),
                    		json.getString("nws_date"),
                    		json.getString("nws_pdate"),
                    		json.getString("nws_photo"),
                    		json.getString("nws_maincat"),
                    		json.getString("nws_subcat"),
                    		json.getString("nws_site"),
                    		json.getString("nws_parameter")
                    		});
		} catch (JSONException e) {
			MyApp.Log("InsNews ERROR", e.toString());
		}
	}

	/**
	 * Fills the detail columns of a row that InsNews or InsNews2 must already have created,
	 * because an UPDATE with no matching nws_id changes nothing. ntype 1 targets tagnews and any
	 * other value targets news. The JSON key nws_htmlcontent is stored in the nws_html column.
	 */
	public void SetInsNewsBody(JSONObject json, int ntype) {
		try {
			String tablename = "news";
			if (ntype == 1) {
				tablename = "tagnews";
			}

			Query("UPDATE "
					+ tablename 
					+ " SET nws_body=?,nws_html=?,sehat=?,ahamiat_mohtava=?,arzesh=?,ahamiat_zamani=?,nws_nokat=?,nws_alert=?,nws_analiz=?,nws_video=?,nws_attach=?"
					+ " WHERE nws_id="
					+ json.getInt("nws_id"),
					new String[]{
							json.getString("nws_body"),
							json.getString("nws_htmlcontent"),
							json.getString("sehat"),
							json.getString("ahamiat_mohtava"),
							json.getString("arzesh"),
							json.getString("ahamiat_zamani"),
							json.getString("nws_nokat"),
							json.getString("nws_alert"),
							json.getString("nws_analiz"),
							json.getString("nws_video"),
							json.getString("nws_attach")
					}
					);
		} catch (JSONException e) {
			MyApp.Log("SetInsNewsBody error", e.toString());
		}
	}

	/**
	 * Returns one page of up to 20 stories, optionally with date header rows mixed in. w2 is
	 * appended after the joins and must carry its own WHERE/ORDER BY text. The page is converted
	 * to an offset, e.g. page 2 gives OFFSET 40, which yields rows 41 to 60. lastDate is the day
	 * of the last row the caller already shows; "no" disables headers. Changes to lastDate stay
	 * inside this call.
	 */
	public List<Object_rasad_news>  getNews(String w2,int page,int ntype, String lastDate) {
		List<Object_rasad_news> List = new ArrayList<Object_rasad_news>();
		Object_rasad_news C;
		try {
			Cursor cursor = null;
			String tableName = "news";
			if (ntype == 1) {
				tableName = "tagnews";
			}
			String q="SELECT nws_id,nws_title,nws_summary,nws_link,nws_date,nws_pdate,nws_photo,nws_lang_type,nws_subcat,nws_sct_id,nws_body,sit_title,nws_maincat,sct_title,nws_site,nws_alert,nws_analiz,nws_nokat,sehat,ahamiat_mohtava,arzesh,ahamiat_zamani,mct_id,nws_sit_id,sit_photo,sct_photo,sit_photo2,nws_video,nws_attach,nws_html,sit_link,nws_parameter,scg_id,scg_title FROM "
					+ tableName
					+ " "
					+ " LEFT JOIN site ON nws_sit_id=sit_id"
					+ " LEFT JOIN subcategories ON  nws_sct_id=sct_id"
					+ " LEFT JOIN maincategories ON mct_id=sct_mct_id";
			// Both branches add the same join, which supplies scg_id and scg_title as columns 32
			// and 33.
			if(ntype==1)
			{
				q+=" LEFT JOIN subcategories_group ON scg_id=sct_scg_id";
			}
			else
			{
				q+=" LEFT JOIN subcategories_group ON scg_id=sct_scg_id";
			}
			// w2 sits before LIMIT, so an ORDER BY in it decides which rows fall on each page.
			q+=" "+ w2+" LIMIT 20 OFFSET  "+(page*20);
				
				cursor = database.rawQuery(q, null);

			MyApp.Log("nc", page+":"+w2+":"+ cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				
				do {
					Object_rasad_news C2 = new Object_rasad_news();
					C2.id = cursor.getInt(0);
					C2.title = cursor.getString(1);
					C2.summary = cursor.getString(2);
					C2.link = cursor.getString(3);
					C2.cdate = cursor.getString(4);
					// DateFormat.parse reads only the leading yyyy-MM-dd part, so a value with a
					// time suffix reduces to its day. A ParseException jumps to the outer catch,
					// ending the loop with the rows collected so far.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c =Calendar.getInstance();
					Date date = format.parse(C2.cdate); 
					c.setTime(date);
					String formatted = format.format(c.getTime());
					
					C2.cdate2 = cursor.getString(5);
					
					// insert a date header row whenever the day changes
					if(!lastDate.equals("no") && !lastDate.equals(formatted))
					{
						
						lastDate=formatted;
						
						String cd=C2.cdate2;
						// cdate2 must hold at least four space-separated tokens. With fewer, the
						// index error reaches the outer catch and stops the listing at this row.
						String[] tarikhnobat=cd.split(" ");
						String shortDate=tarikhnobat[0]+" "+tarikhnobat[1]+" "+tarikhnobat[2]+" "+tarikhnobat[3];
						
						// Header rows are marked by type=true and carry only the two date fields.
						C=new Object_rasad_news();
						C.type=true;
						C.cdate=formatted;
						C.cdate2=shortDate;
						List.add(C);
					}
					
					C2.lang = cursor.getInt(7);
					C2.cid = cursor.getInt(9);
					C2.body = cursor.getString(10);
					
					// Falls back to sit_title (column 11) when nws_site is null, empty or the
					// literal text "null".
					C2.site = cursor.getString(14);
					if (C2.site == null || C2.site.length()==0 || C2.site.equals("") || C2.site.equals("null")) {
						C2.site = cursor.getString(11);
					}
					// Falls back to sct_title (column 13) when nws_subcat is null, empty or the
					// literal text "null".
					C2.groupname = cursor.getString(8);

					if (C2.groupname == null || C2.groupname.length()==0 || C2.groupname.equals("") || C2.groupname.equals("null")) {
						C2.groupname = cursor.getString(13);
					}
					C2.alerttext = cursor.getString(15);
					C2.analiz = cursor.getString(16);
					C2.nokat = cursor.getString(17);
					C2.sehat = cursor.getString(18);
					C2.ahamiat_mohtava = cursor.getString(19);
					C2.arzesh = cursor.getString(20);
					C2.ahamiat_zamani = cursor.getString(21);
					// Column 22 is the main category id mct_id; rows whose main category is 7 have
					// lang forced to 1.
					C2.ntype = cursor.getInt(22);
					if(C2.ntype==7)
					{
						C2.lang=1;
					}
					C2.sid = cursor.getInt(23);
					C2.s_imgpath = cursor.getString(24);
					C2.c_imgpath = cursor.getString(25);
					C2.s_imgpath2 = cursor.getString(26);
					C2.video = cursor.getString(27);
					C2.attach = cursor.getString(28);
					C2.htmlbody = cursor.getString(29);
					C2.sit_link = cursor.getString(30);
					C2.nws_parameter = cursor.getString(31);
					// The subcategories_group columns are read in their own try block, so a
					// failure there only logs and the row is still added.
					try
					{
						C2.scg_id = cursor.getInt(32);
						C2.scg_title = cursor.getString(33);
					}
					catch (Exception err)
					{
						MyApp.Log("scg Err",":"+err);
					}

					// nws_photo is expected to be JSON array text; if it does not parse, imgpath
					// is silently left unset.
					if (cursor.getString(6) != null) {
						try {
							JSONArray imgpath = new JSONArray(
									cursor.getString(6));
							C2.imgpath = imgpath;
						} catch (Exception err1) {
						}
					}

					List.add(C2);

				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err db getNews", err.toString());
		}
		return List;
	}

	/**
	 * mct_title and mct_photo are bound; the other fields are concatenated as integers.
	 */
	public void InsMainCategories(JSONObject json) {
		try {

			Query("INSERT OR REPLACE INTO maincategories (mct_id,mct_title,mct_ordering,mct_photo,mct_typeid,mct_rowid,mct_pid) VALUES ("
					+ json.getInt("mct_id")
					+ ",?,"
					+ json.getInt("mct_ordering")
					+ ",?,"
					+ json.getInt("mct_typeid")
					+ ","
					+ json.getInt("mct_rowid")
					+ "," + json.getInt("mct_pid") + ")",
					new String[] { json.getString("mct_title"), json.getString("mct_photo") });
		} catch (JSONException e) {
			MyApp.Log("maincategories", e.toString());
		}
	}

	/**
	 * Linear scan; List.get(i) == id compares by value because the Integer is unboxed against the
	 * int.
	 */
	public boolean findinlist(List<Integer> List, int id) {
		boolean o = false;
		for (int i = 0; i < List.size(); i++) {
			if (List.get(i) == id) {
				o = true;
				break;
			}
		}
		return o;
	}

	/**
	 * Builds menu rows from the categories whose mct_pid equals pcount, read through MyApp.db. Row
	 * ids keep their order of first appearance, which is ascending because getMainCategories sorts
	 * by mct_rowid. Each row's type is the typeid of the last item matched in that row. Example:
	 * items with rowid 1, 1, 3 give rows 1 and 3, and maxrow is 3.
	 */
	public List<MainMenuRowItem> getMainMenu(int pcount) {
		List<MainMenuItem> rowList = MyApp.db.getMainCategories(" WHERE mct_pid=" + pcount);
		List<MainMenuRowItem> List = new ArrayList<MainMenuRowItem>();
		MainMenuRowItem C;
		List<Integer> rows = new ArrayList<Integer>();
		for (int i = 0; i < rowList.size(); i++) {
			if (!findinlist(rows, rowList.get(i).rowid)) {
				rows.add(rowList.get(i).rowid);
			}
		}
		int maxrow=0;
		for (int i = 0; i < rows.size(); i++) {
			int rowId = rows.get(i);
			C = new MainMenuRowItem();
			C.id = rowId;
			if(rowId>maxrow)
			{
				maxrow=rowId;
			}
			for (int j = 0; j < rowList.size(); j++) {
				if (rowList.get(j).rowid == rowId) {
					C.type = rowList.get(j).typeid;
					C.items.add(rowList.get(j));
					MyApp.Log("INS ROW", rowId + ":" + C.type);
				}
			}
			List.add(C);
		}


		
		// Only the top level (pcount 0) gets four extra rows with no items, numbered maxrow+1 to
		// maxrow+4 with types 8, 7, 6, 5; with maxrow 3 these are rows 4 to 7.
		if(pcount==0)
		{
			C = new MainMenuRowItem();
			C.id = maxrow+1;
			C.type = 8;
			List.add(C);
			
			C = new MainMenuRowItem();
			C.id = maxrow+2;
			C.type = 7;
			List.add(C);
			
			C = new MainMenuRowItem();
			C.id = maxrow+3;
			C.type = 6;
			List.add(C);
			
			C = new MainMenuRowItem();
			C.id = maxrow+4;
			C.type = 5;
			List.add(C);
		}
		


		MyApp.Log("Main ROW", ":" + List.size());

		return List;
	}

	/**
	 * Counts distinct mct_rowid values across all main categories, with no parent filter; returns
	 * 0 if the query throws.
	 */
	public int getMainCategoriesRowCount() {
		int count = 0;
		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT mct_id,mct_title,mct_photo,mct_typeid,mct_rowid FROM maincategories"
							+ " Group by mct_rowid", null);
			count = cursor.getCount();
		} catch (Exception err) {
			MyApp.Log("error db getMainMenu", err.toString());
		}

		return count;
	}

	/**
	 * where is placed between the table name and ORDER BY, so it must be empty or start with
	 * WHERE. Results are sorted by row, then by ordering within the row.
	 */
	public List<MainMenuItem> getMainCategories(String where) {
		List<MainMenuItem> List = new ArrayList<MainMenuItem>();
		MainMenuItem C;
		try {
			String w = where;

			Cursor cursor = database
					.rawQuery(
							"SELECT mct_id,mct_title,mct_photo,mct_typeid,mct_rowid,mct_ordering FROM maincategories "
							+ w
							+ " ORDER BY mct_rowid,mct_ordering ", null);
			 MyApp.Log("getMainCategories size:", where+":"+ cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					C = new MainMenuItem();
					C.id = cursor.getInt(0);
					C.title = cursor.getString(1);
					C.imgpath = cursor.getString(2);
					C.typeid = cursor.getInt(3);
					C.rowid = cursor.getInt(4);
					C.ordering = cursor.getInt(5);
					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("error db getMainMenu", err.toString());
		}

		return List;
	}

	/**
	 * sct_scg_id is bound as a string, while sct_id, sct_mct_id and sct_ordering are concatenated
	 * as integers.
	 */
	public void InsSubCategories(JSONObject json) {
		try {
			Query("INSERT OR REPLACE INTO subcategories (sct_id,sct_mct_id,sct_title,sct_ordering,sct_photo,sct_scg_id) VALUES ("

							+ json.getInt("sct_id") + ","
							+ json.getInt("sct_mct_id") + ",?,"
							+ json.getInt("sct_ordering") + ",?,?)",
							new String[] {
									json.getString("sct_title"),
									json.getString("sct_photo"),
									json.getString("sct_scg_id")
							}

					);
		} catch (JSONException e) {
			MyApp.Log("maincategories", e.toString());
		}
	}

	/**
	 * pcount selects the query. -2 lists every subcategory joined to its main category and sorts
	 * by the main category's ordering. -1 lists only subcategories present in myrobot. Any other
	 * value lists plain subcategories. In every case w follows the joins and must supply its own
	 * WHERE.
	 */
	public List<Object_rasad_categories> getSubCategories(String where,
			int pcount) {

		List<Object_rasad_categories> List = new ArrayList<Object_rasad_categories>();
		Object_rasad_categories C;
		try {
			String w = where;
			Cursor cursor;

			if (pcount == -2) {
				cursor = database
						.rawQuery(
								"SELECT DISTINCT sct_id,sct_title,sct_photo,mct_title FROM subcategories"
								+ " JOIN maincategories ON mct_id=sct_mct_id"
								+ " " + w + " ORDER BY mct_ordering,sct_title",
								null);
			} 
			else if (pcount == -1) {
				cursor = database
						.rawQuery(
								"SELECT DISTINCT sct_id,sct_title,sct_photo,mct_title FROM subcategories"
								+ " JOIN myrobot ON rob_sct_id=sct_id"
								+ " JOIN maincategories ON mct_id=sct_mct_id"
								+ " " + w + " ORDER BY sct_ordering,sct_title",
								null);
			} 
			
			else {
				cursor = database
						.rawQuery(
								"SELECT sct_id,sct_title,sct_photo FROM subcategories "
								+ w + " ORDER BY sct_ordering,sct_title", null);
			}
			 MyApp.Log("getSubCategories size:", ":"+ cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					C = new Object_rasad_categories();
					C.id = cursor.getInt(0);
					C.title = cursor.getString(1);
					// For the joined queries the title becomes "main(sub)", e.g. mct_title A and
					// sct_title B give "A(B)".
					if(pcount == -1 || pcount == -2)
					{
						C.title = cursor.getString(3) + "(" +  cursor.getString(1) + ")" ;
					}
					// sct_photo is parsed as a JSON array; a parse failure is logged and imgpath
					// stays unset.
					if (cursor.getString(2) != null) {
						try {
							JSONArray imgpath = new JSONArray(
									cursor.getString(2));
							C.imgpath = imgpath;
						} catch (Exception err1) {
							MyApp.Log("err222", err1.toString());
						}
					}
					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("error db getMainMenu", err.toString());
		}

		return List;
	}

	/**
	 * where must be empty or start with WHERE, since it comes straight after the table name; rows
	 * are sorted by wcm_ordering.
	 */
	public List<Object_rasad_categories> getTegCategories(String where) {

		List<Object_rasad_categories> List = new ArrayList<Object_rasad_categories>();
		Object_rasad_categories C;
		try {
			String w = where;
			Cursor cursor = database.rawQuery(
					"SELECT wcm_id,wcm_title FROM tag_maingroups "
							+ w + "  ORDER BY wcm_ordering", null);
			MyApp.Log("getTegCategories size:", ":"+ cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					C = new Object_rasad_categories();
					C.id = cursor.getInt(0);
					C.title = cursor.getString(1);
					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("error db getTegCategories", err.toString());
		}

		return List;
	}

	/**
	 * sit_id and sit_ordering are concatenated; the ten text fields are bound in the listed column
	 * order.
	 */
	public void InsSite(JSONObject json) {
		try {
			Query("INSERT OR REPLACE INTO site (sit_id,sit_title,sit_photo,sit_photo2,sit_ordering,sit_masol,sit_location,sit_tafakor,sit_des,sit_title2,sit_link,sit_sardabir) VALUES ("

							+ json.getInt("sit_id") + ",?,?,?,"
							+ json.getInt("sit_ordering") + ",?,?,?,?,?,?,?)",
							new String[] {
									json.getString("sit_title"),
									json.getString("sit_photo"),
									json.getString("sit_photo2"),
									json.getString("sit_masol"),
									json.getString("sit_location"),
									json.getString("sit_tafakor"),
									json.getString("sit_des"),
									json.getString("sit_title2"),
									json.getString("sit_link"),
									json.getString("sit_sardabir")
							}

					);
		} catch (JSONException e) {
			MyApp.Log("InsSite", e.toString());
		}
	}

	/**
	 * Text fields that fail MyApp.CheckString are replaced by "", while the photo and sardabir
	 * columns are kept as read. Every returned site starts with itemChecked set to true.
	 */
	public List<Object_rasad_site> getSite(String where) {

		List<Object_rasad_site> List = new ArrayList<Object_rasad_site>();
		Object_rasad_site C;
		try {
			String w = where;

			Cursor cursor = database
					.rawQuery(
							"SELECT sit_id,sit_title,sit_link,sit_title2,sit_masol,sit_location,sit_tafakor,sit_des,sit_photo,sit_photo2,sit_sardabir FROM site "
							+ w + " ORDER BY sit_ordering,sit_title", null);
			MyApp.Log("site count", ":"+ cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					C = new Object_rasad_site();
					C.id = cursor.getInt(0);
					C.title = cursor.getString(1);
					if (!MyApp.CheckString(C.title)) {
						C.title = "";
					}
					C.link = cursor.getString(2);
					if (!MyApp.CheckString(C.link)) {
						C.link = "";
					}
					C.title2 = cursor.getString(3);
					if (!MyApp.CheckString(C.title2)) {
						C.title2 = "";
					}
					C.masol = cursor.getString(4);
					if (!MyApp.CheckString(C.masol)) {
						C.masol = "";
					}
					C.location = cursor.getString(5);
					if (!MyApp.CheckString(C.location)) {
						C.location = "";
					}
					C.tafakor = cursor.getString(6);
					if (!MyApp.CheckString(C.tafakor)) {
						C.tafakor = "";
					}
					C.des = cursor.getString(7);
					if (!MyApp.CheckString(C.des)) {
						C.des = "";
					}
					C.photo1 = cursor.getString(8);
					C.photo2 = cursor.getString(9);
					C.sardabir = cursor.getString(10);
					C.itemChecked=true;

					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return List;
	}

	// //// Get Robot site in categories
	public List<Object_rasad_site> getSiteInCategores(int id, String w) {

		List<Object_rasad_site> List = new ArrayList<Object_rasad_site>();
		Object_rasad_site c;
		try 
		{
			Cursor cursor;
			if(id == 14 || id == 9)
			{
				cursor = database.rawQuery("SELECT scg_id,scg_title "
						+ " FROM subcategories_group " 
						+ w+""
						+ " ORDER BY scg_ordering desc,scg_id desc", null);
				
			}
			else
			{
				if (id == -2) {
					cursor = database
							.rawQuery(
									"SELECT sit_id,sit_title,sit_link,sit_title2,sit_masol,sit_location,sit_tafakor,sit_des,sit_photo,sit_photo2 FROM site "
									+ w
									+ "  ORDER BY sit_ordering,sit_title", null);
				}
	
				else if (id == -1) {
					cursor = database
							.rawQuery(
									"SELECT sit_id,sit_title,sit_link,sit_title2,sit_masol,sit_location,sit_tafakor,sit_des,sit_photo,sit_photo2 FROM site"
									+ " JOIN myrobot ON rob_sit_id=sit_id "
									+ " "
									+ w
									+ " GROUP BY sit_id ORDER BY sit_ordering,sit_title",
									null);
				}
			 else {
				cursor = database
						.rawQuery(
								"SELECT sit_id,sit_title,sit_link,sit_title2,sit_masol,sit_location,sit_tafakor,sit_des,sit_photo,sit_photo2 FROM site"
								+ " JOIN robot ON rob_sit_id=sit_id"
								+ " JOIN subcategories ON rob_sct_id=sct_id"
								+ " WHERE " + w + " sct_mct_id=" + id
								+ " GROUP BY sit_id ORDER BY sit_ordering,sit_title",
								null);
				}
			}
			 MyApp.Log("site robot count", ":"+ cursor.getCount());
			 
			
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					c = new Object_rasad_site();
					c.id = cursor.getInt(0);
					c.title = cursor.getString(1);
					if(id == 14 || id == 9)
					{
						
					}
					else
					{
						c.link = cursor.getString(2);
						c.title2 = cursor.getString(3);
						c.masol = cursor.getString(4);
						c.location = cursor.getString(5);
						c.tafakor = cursor.getString(6);
						c.des = cursor.getString(7);
						c.photo1 = cursor.getString(8);
						c.photo2 = cursor.getString(9);
					}

					c.mid=id;
					
					List.add(c);
				} while (cursor.moveToNext());
			}

		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}
		return List;

	}

	/**
	 * The inner join on dashboard limits the result to stories whose ids were stored by AddLike. w
	 * follows that join directly, so it must supply its own WHERE or ORDER BY text.
	 */
	public List<Object_rasad_news> getDashboardNews( String w) {
		List<Object_rasad_news> List = new ArrayList<Object_rasad_news>();
		Object_rasad_news C2;
		try {
			Cursor cursor = null;
			String tableName = "news";
			cursor = database
					.rawQuery(
							"SELECT nws_id,nws_title,nws_summary,nws_link,nws_date,nws_pdate,nws_photo,nws_lang_type,nws_subcat,nws_sct_id,nws_body,sit_title,nws_maincat,sct_title,nws_site FROM "
									+ tableName
									+ " "
									+ " LEFT JOIN site ON nws_sit_id=sit_id"
									+ " LEFT JOIN subcategories ON  nws_sct_id=sct_id"
									+ " LEFT JOIN maincategories ON mct_id=sct_mct_id JOIN dashboard  ON nws_id=id  "
									+ w, null);

			MyApp.Log("nc", ":" + cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					C2 = new Object_rasad_news();
					C2.id = cursor.getInt(0);
					C2.title = cursor.getString(1);
					C2.summary = cursor.getString(2);
					C2.link = cursor.getString(3);
					C2.cdate = cursor.getString(4);
					C2.cdate2 = cursor.getString(5);
					C2.lang = cursor.getInt(7);

					C2.cid = cursor.getInt(9);
					C2.body = cursor.getString(10);
					// The fallbacks run opposite to getNews: sit_title and sct_title are
					// preferred, and nws_site and nws_subcat are used only when those are null.
					C2.site = cursor.getString(11);
					if (C2.site == null) {
						C2.site = cursor.getString(14);
					}
					C2.groupname = cursor.getString(13);
					if (C2.groupname == null) {
						C2.groupname = cursor.getString(8);
					}
					if (cursor.getString(6) != null) {
						try {
							JSONArray imgpath = new JSONArray(
									cursor.getString(6));
							C2.imgpath = imgpath;
						} catch (Exception err1) {
							MyApp.Log("err222", err1.toString());
						}
					}

					List.add(C2);

				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err db getNews", err.toString());
		}
		return List;
	}

	/**
	 * Stores the id with the current time, passed through MyApp.convertToEnglish. It is a plain
	 * INSERT, so how a duplicate id behaves depends on the dashboard table's definition, and a
	 * failure is only recorded by Query.
	 */
	public void AddLike(int id) {
		Query("INSERT INTO dashboard (id,cdate) VALUES (" + id + ",'"
				+ MyApp.convertToEnglish(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) + "')", null);

	}

	public void RemoveLike(int id) {
		Query("DELETE FROM dashboard WHERE id=" + id, null);
	}

	/**
	 * True when at least one dashboard row has this id; false when none does or the query throws.
	 */
	public boolean GetDashboard(int id) {
		try {

			Cursor cursor = database
					.rawQuery("SELECT id  FROM dashboard where id=" + id, null);

			MyApp.Log("s", ":" + cursor.getCount());
			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}
		return false;
	}

	/**
	 * The stored fave value is what getTag_Groups sorts on first, in descending order.
	 */
	public void MyFave_Instag_groups(int wgr_id,int fave)
	{
		try 
		{
			MyApp.Log("MyFave_Instag_groups","UPDATE tag_groups SET  wgr_myfave = "
					+ fave + " WHERE wgr_id="
					+ wgr_id);
			Query("UPDATE tag_groups SET  wgr_myfave = "
					+ fave + " WHERE wgr_id="
					+ wgr_id, null);
			
		}
		catch (Exception err) {
			MyApp.Log("MyFave_Instag_groups", err.toString());
		}
	}

	/**
	 * A record with wgr_published 1 is upserted; any other value deletes the group with that
	 * wgr_id, so one sync feed handles both additions and removals.
	 */
	public void Instag_groups(JSONObject json) {
		try {
			if (json.getInt("wgr_published") == 1) {
				Query("INSERT OR REPLACE INTO tag_groups (wgr_id,wgr_title,wgr_photo,wgr_wcm_id,wgr_ordering,wgr_type,wgr_ntype) VALUES ("

								+ json.getInt("wgr_id") + ",?,?,"
								+ json.getInt("wgr_wcm_id") + ","
								+ json.getInt("wgr_ordering") + ","
								+ json.getInt("wgr_type") + ","
								+ json.getInt("wgr_ntype") + ")",
								new String[] { json.getString("wgr_title"), json.getString("wgr_photo") }

						);
			} else {
				Query("DELETE FROM tag_groups WHERE wgr_id=" + json.getInt("wgr_id"), null);
			}
		} catch (JSONException e) {
			MyApp.Log("Instag_groups", e.toString());
		}
	}

	/**
	 * W comes after the join with tag_maingroups, so groups without a matching main group are
	 * dropped. Results list higher wgr_myfave first, then newer wgr_id.
	 */
	public List<Tag_GroupsObject> getTag_Groups(String W) {
		List<Tag_GroupsObject> List = new ArrayList<Tag_GroupsObject>();
		Tag_GroupsObject C;
		try {
        	Cursor cursor = database
				.rawQuery(
						"SELECT distinct wgr_id,wgr_title,wgr_photo,wgr_type,wcm_title,wgr_myfave FROM tag_groups "
								+ " JOIN tag_maingroups ON wgr_wcm_id=wcm_id "
								+ W
								+" ORDER BY wgr_myfave DESC,wgr_id DESC ", null);
			MyApp.Log("s", ":" + cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					C = new Tag_GroupsObject();
					C.wgr_id = cursor.getInt(0);
					C.wgr_title = cursor.getString(1);
					C.wgr_photo = cursor.getString(2);
					C.wcm_title = cursor.getString(4);
					C.wgr_type = cursor.getInt(3);
					C.wgr_myfave = cursor.getInt(5);
					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}
		return List;
	}
	
	/**
	 * Same publish rule as Instag_groups: a value of 1 upserts the group and any other value
	 * deletes it by scg_id.
	 */
	public void InsSubCategoriesGroup(JSONObject json) {
		try {
			if (json.getInt("scg_published") == 1) {
				Query("INSERT OR REPLACE INTO subcategories_group (scg_id,scg_title,scg_ordering,scg_type) VALUES ("
								+ json.getInt("scg_id") + ",?," + json.getInt("scg_ordering")
								+ "," + json.getInt("scg_type") + ")",
								new String[] { json.getString("scg_title") }
								);
			} 
			else {
				Query("DELETE FROM subcategories_group WHERE scg_id=" + json.getInt("scg_id"), null);
			}
		} 
		catch (JSONException e) {
			MyApp.Log("Instag_maingroups", e.toString());
		}
	}

	/**
	 * Upserts a published main group and deletes it otherwise; the log tag here matches the one in
	 * InsSubCategoriesGroup.
	 */
	public void Instag_maingroups(JSONObject json) {
		try {
			if (json.getInt("wcm_published") == 1) {
				Query("INSERT OR REPLACE INTO tag_maingroups (wcm_id,wcm_title,wcm_ordering) VALUES ("
								+ json.getInt("wcm_id") + ",?,"
								+ json.getInt("wcm_ordering") + ")",
								new String[] { json.getString("wcm_title") }
						);
			} else {
				Query("DELETE FROM tag_maingroups WHERE wcm_id="
						+ json.getInt("wcm_id"), null);
			}
		} catch (JSONException e) {
			MyApp.Log("Instag_maingroups", e.toString());
		}
	}
	
	/**
	 * Stores the article first, then checks its end date. That check only decides whether a
	 * notification is shown, so a bad date never undoes the insert.
	 */
	public void InsArticle(JSONObject json)
	{
		try {
			Query("INSERT OR REPLACE INTO article (id,title,stitle,des,cdate,edate,photo,config) VALUES ("
							+ json.getInt("art_id") + ",?,?,?,?,?,?,?)",
							new String[] {
									json.getString("art_title"),
									json.getString("art_subtitle"),
									json.getString("art_body"),
									json.getString("art_cpdate"),
									json.getString("art_edate"),
									json.getString("art_photo"),
									json.getString("art_config")
							});
		
			
			String myDate = json.getString("art_edate");
			
			try{
				// The 'Z' is a quoted literal, so no time zone is read from the text and the value
				// is taken in the device's default zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			
				Date cDate = sdf.parse(myDate); 
				Date now = new Date();
				
				// show a notification for articles that have not expired yet
				if(now.before(cDate))
				{
					MyApp.Log(" err InsArticle 3", "NO EXP");
		            Bundle extras=new Bundle();
	            	extras.putString("id", json.getString("art_id"));
					PugNotification.with(MyApp.context).load()
					.title(json.getString("art_title")).message(json.getString("art_subtitle"))
					.bigTextStyle( json.getString("art_subtitle")).smallIcon(R.drawable.appicon_m)
					.largeIcon(R.drawable.appicon_l).flags(Notification.DEFAULT_ALL)
					.autoCancel(true).click(Article.class, extras).simple().build();
				}
				else
				{
					MyApp.Log(" err InsArticle 3", "EXP");
				}
			}
			catch (ParseException err1)
			{
				MyApp.Log(" err InsArticle 2", err1.toString());
			}
			
		} catch (JSONException e) {
			MyApp.Log("err InsArticle1", e.toString());
		}
	}
	
	/**
	 * w follows the table name directly, so it must be empty or start with WHERE; no ordering is
	 * applied here.
	 */
	public List<ArticleObject> getArticle(String w)
	{
		List<ArticleObject> List = new ArrayList<ArticleObject>();
		ArticleObject C;

		try 
		{
			Cursor cursor = database.rawQuery(
					"SELECT id,title,stitle,des,cdate,photo FROM article "
							+ w, null);
			MyApp.Log("s", ":" + cursor.getCount());
			if (cursor.moveToFirst()) 
			{
				List.clear();
				do 
				{
					C = new ArticleObject();
					C.id = cursor.getInt(0);
					C.title = cursor.getString(1);
					C.stitle = cursor.getString(2);
					C.des = cursor.getString(3);
					C.cdate = cursor.getString(4);
					C.photo = cursor.getString(5);
				
					List.add(C);
				} while (cursor.moveToNext());
			}
		} 
		catch (Exception err) 
		{
			MyApp.Log("err", err.toString());
		}
		return List;
	}

	/**
	 * The LEFT JOIN with myrobot returns mr.rob_id as column 9 when the user has selected that
	 * robot. check becomes true only when that column reads above zero. w sits before GROUP BY,
	 * which collapses duplicate rows per rob_id.
	 */
	public List<Object_Robot> Robot(String w) {

		List<Object_Robot> List = new ArrayList<Object_Robot>();
		Object_Robot C;
		try 
		{
			Cursor cursor = null;

			String q = "SElECT r.rob_id,r.rob_sct_id,r.rob_sit_id,r.num,r.tnum,sit_title,sit_photo,sct_title,sct_photo,mr.rob_id as ch FROM robot as r "
			+ " JOIN site ON sit_id=r.rob_sit_id "
			+ " JOIN subcategories ON r.rob_sct_id=sct_id "
			+ " LEFT JOIN myrobot as mr ON r.rob_id=mr.rob_id "
			+ " " + w +  " GROUP BY r.rob_id";
			cursor = database.rawQuery(q, null);

			MyApp.Log("Roboto", ":" + cursor.getCount());
			if (cursor.moveToFirst()) {
				List.clear();
				do {
				C = new Object_Robot();
				C.rob_id=cursor.getInt(0);
				C.rob_sct_id=cursor.getInt(1);
				C.rob_sit_id=cursor.getInt(2);
				C.num=cursor.getInt(3);
				C.tnum=cursor.getInt(4);
				C.sit_title=cursor.getString(5);
				C.sit_photo=cursor.getString(6);
				C.sct_title=cursor.getString(7);
				C.sct_photo=cursor.getString(8);
				C.check=false;
				if(cursor.getInt(9)>0)
				{
					C.check=true;
					MyApp.Log("check",cursor.getInt(9)+":"+C.rob_id);
				}
				
				List.add(C);
				} 
				while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err robot", err.toString());
		}
		return List;
	}

	public void InsMyRobot(Object_Robot C)
	{
		try 
		{
			// Records the robot as selected; Robot() reports it through the myrobot join.
			Query("INSERT OR REPLACE INTO myrobot (rob_id,rob_sct_id,rob_sit_id) VALUES ("+C.rob_id+","+C.rob_sct_id+","+C.rob_sit_id+")", null);
		} 
		catch (Exception err) {
			MyApp.Log("InsMyRobot", err.toString());
		}
	}
	
	public void DelMyRobot(Object_Robot C)
	{
		try 
		{
			// Removes the selection only when all three ids match the stored row.
			Query("DELETE FROM myrobot WHERE rob_id="+C.rob_id+" AND rob_sct_id="+C.rob_sct_id+" AND rob_sit_id="+C.rob_sit_id, null);
		} 
		catch (Exception err) 
		{
			MyApp.Log("DelMyRobot", err.toString());
		}
	}

	public void InsRobot(JSONObject json) {
		try {

			// rob_newscount goes into num and rbl_newscount into tnum; getSiteAnaysis1 and
			// getSiteAnaysis2 add these columns up.
			Query("INSERT OR REPLACE INTO robot (rob_id,rob_sct_id,rob_sit_id,num,tnum) VALUES "
					+ "("+ json.getInt("rob_id")+","+json.getInt("rob_sct_id")+","+json.getInt("rob_sit_id")+","+json.getInt("rob_newscount")+","+json.getInt("rbl_newscount")+")", null);
			
			
		} 
		catch (JSONException e) {
			MyApp.Log("InsSite", e.toString());
		}
	}
	
	/**
	 * Totals the robot counters per site: sum(num) goes into total and sum(tnum) into dayavr.
	 * Sites without robot rows are excluded by the inner join.
	 */
	public List<Object_rasad_site> getSiteAnaysis1() {

		List<Object_rasad_site> List = new ArrayList<Object_rasad_site>();
		Object_rasad_site C;
		
		try {
			Cursor cursor = database
					.rawQuery(
							"SElECT sit_id,sit_title,sit_photo2,sum(num) as num,sum(tnum) as tnum FROM site "
									+ " JOIN robot ON sit_id=rob_sit_id"
									+ " GROUP BY sit_id", null);
			
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					
					C = new Object_rasad_site();
					C.id=cursor.getInt(0);
					C.title=cursor.getString(1);
					C.photo1=cursor.getString(2);
					C.total=cursor.getInt(3);
					C.dayavr=cursor.getInt(4);
					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return List;
	}
	
	/**
	 * Same totals grouped per subcategory; photo1 is not filled here.
	 */
	public List<Object_rasad_site> getSiteAnaysis2() {

		List<Object_rasad_site> List = new ArrayList<Object_rasad_site>();
		Object_rasad_site C;
		try {
			Cursor cursor = database
					.rawQuery(
							"SElECT sct_id,sct_title,sum(num) as num,sum(tnum) as tnum  FROM subcategories "
									+ " JOIN robot ON sct_id=rob_sct_id"
									+ " GROUP BY sct_id", null);
			
			if (cursor.moveToFirst()) {
				List.clear();
				do {
					C = new Object_rasad_site();
					C.id=cursor.getInt(0);
					C.title=cursor.getString(1);
					C.total=cursor.getInt(2);
					C.dayavr=cursor.getInt(3);
					
					List.add(C);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return List;
	}

	/**
	 * The array has one slot more than the row count; slot 0 holds a fixed label and the province
	 * titles follow in title order. It returns null if the query throws before the array is
	 * allocated.
	 */
	public String[] getOstan() {
		String[] List = null;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT ost_title  FROM ostan order by ost_title", null);
			List = new String[cursor.getCount() + 1];
			List[0] = "استان";
			int i = 1;
			if (cursor.moveToFirst()) {
				do {
					List[i] = cursor.getString(0);
					i++;
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return List;
	}

	/**
	 * Builds a province tree with one getCity query per province. tcity is cleared before each
	 * call so that open marks only the province whose cities contain MyApp.city. getCity also sets
	 * MyApp.cityObject along the way.
	 */
	public List<Object_City> getOstan2() {
		List<Object_City> List = new ArrayList<Object_City>();
		Object_City C;

		MyApp.tcity = false;
		try {
			Cursor cursor = database.rawQuery(
					"SELECT ost_id,ost_title  FROM ostan order by ost_title",
					null);
			if (cursor.moveToFirst()) {
				do {
					C = new Object_City();
					C.id = cursor.getInt(0);
					C.title = cursor.getString(1);
					MyApp.tcity = false;
					C.children = getCity(C.id);
					if(MyApp.tcity)
					{
						C.open=true;
					}
					List.add(C);

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return List;
	}

	/**
	 * Lists the cities of province oid. The one equal to MyApp.city is marked open, stored as
	 * MyApp.cityObject, and makes MyApp.tcity true for getOstan2.
	 */
	public List<Object_City> getCity(int oid) {
		List<Object_City> List = new ArrayList<Object_City>();
		Object_City C;

		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT cty_id,cty_ost_id,cty_title,cty_lat,cty_lon  FROM city WHERE cty_ost_id="
									+ oid, null);
			if (cursor.moveToFirst()) {
				do {
					C = new Object_City();
					C.id = cursor.getInt(0);
					C.cid = cursor.getInt(1);
					C.title = cursor.getString(2);
					C.lat = cursor.getString(3);
					C.lon = cursor.getString(4);
					if(MyApp.city==C.id)
					{
						MyApp.cityObject=C;
						C.open=true;
						MyApp.tcity=true;
					}
					List.add(C);

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return List;
	}
	
	/**
	 * Sets MyApp.cityObject to the city with id cid; when no row matches, the previous object is
	 * left in place.
	 */
	public void getCity2(int cid) {
		

		try {
			
			Cursor cursor = database
					.rawQuery(
							"SELECT cty_id,cty_ost_id,cty_title,cty_lat,cty_lon  FROM city WHERE cty_id="
									+ cid, null);
			if (cursor.moveToFirst()) {
				do {
					Object_City C = new Object_City();
					C.id = cursor.getInt(0);
					C.cid = cursor.getInt(1);
					C.title = cursor.getString(2);
					C.lat = cursor.getString(3);
					C.lon = cursor.getString(4);

					MyApp.cityObject=C;
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		
	}

	// get user info

	public UserInfo getUserInfo() {
		UserInfo SS = new UserInfo();

		try {

			Cursor cursor = database
					.rawQuery("SELECT name,semat  FROM setting where id=1",
							null);

			if (cursor.moveToFirst()) {
				do {
				

					SS.name = cursor.getString(0);
					SS.semat = cursor.getString(1);
				} while (cursor.moveToNext());
			}
		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}

		return SS;
	}

	/**
	 * Return codes: 1 success, -1 user found but published is not 1, -2 hash mismatch, -3 not
	 * exactly one row for this user, -4 exception. The password is hashed with MyApp.DeviceId
	 * exactly as SetUserPass stores it, so a stored hash only matches under the same DeviceId.
	 * Success also loads share, Name and vw into MyApp.
	 */
	public int Login(String user, String pass) {
		int u = -4;

		String mds = MyApp.makeSHA1Hash(pass + MyApp.DeviceId);

		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT pass,published,share,name,vw FROM setting"
									+ " WHERE user=?", new String[] { String.valueOf(user) });
			if (cursor.getCount() != 1) {
				u = -3;
			} else {
				if (cursor.moveToFirst()) {
					String pass2 = cursor.getString(0);

					if (pass2.equals(mds)) {
						if (cursor.getInt(1) == 1) {
							MyApp.share = cursor.getInt(2);
							MyApp.Name = cursor.getString(3);
							MyApp.vw = cursor.getInt(4);
							u = 1;
						} else {
							u = -1;
						}
					} else {
						u = -2;
					}

				}
			}

		} catch (Exception err) {
			MyApp.Log("err", err.toString());
		}
		return u;

	}

	public void Register(String user, String name, String semat, int share,
			String ostan) {

		// INSERT OR REPLACE on id 1 replaces the whole row, so columns not listed here, such as
		// pass, published and city, return to their defaults. share is written as quoted text.
		Query("INSERT OR REPLACE  INTO setting (id,user,name,semat,share,ostan) VALUES (1,?,?,?,'" + share + "',?)",
				new String[] { String.valueOf(user), String.valueOf(name), String.valueOf(semat), String.valueOf(ostan) });

	}

	public void RegisterSuccess() {

		// Sets the flag that Login requires to be 1 before it returns success.
		Query("UPDATE setting SET published=1 WHERE id=1", null);

	}

	public void RegisterBlock() {

		// Clearing published makes later Login calls return -1 even with the right password.
		Query("UPDATE setting SET published=0 WHERE id=1", null);

	}
	
	/**
	 * Keeps three copies in step: the in-memory id, the resolved city object, and the stored
	 * setting.
	 */
	public void SetCity(int city) {
		MyApp.city=city;
		getCity2(city);
		Query("UPDATE setting SET city="+city+" WHERE id=1", null);

	}

	/**
	 * newshare 0 keeps old_share; for example newshare 0 with old_share 3 gives 3, and newshare 2
	 * gives 2. The password hash is stored the same way Login computes it. Today's yyyy-MM-dd goes
	 * into ll and MyApp.mcrypt's encryption of the password goes into p2. MyApp.share and vw are
	 * updated before the write.
	 */
	public void SetUserPass(String user, String pass, int published,
			String name, String semat,int newshare,int old_share,int vw)
	{
		int share=old_share;
		if(newshare!=0)
		{
			share=newshare;
		}
		String p = MyApp.makeSHA1Hash(pass + MyApp.DeviceId);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c.getTime());
		MyApp.Log("share",":"+share);
		MyApp.share=share;
		MyApp.vw=vw;
		MyApp.Log("ll",":"+formattedDate);
		
		Query("UPDATE setting SET user=?,pass='" + p
				+ "',published=" + published + ",name=?,semat=?,ll='"+formattedDate+"',p2='"+MyApp.mcrypt.encrypt(pass)+"',share='"+share+"',vw="+vw+" WHERE id=1",
				new String[] { String.valueOf(user), String.valueOf(name), String.valueOf(semat) });

	}

	/**
	 * Clears identity and publish state, so Login returns -3 afterwards unless an empty user name
	 * matches.
	 */
	public void CrearPass() {

		Query("UPDATE setting SET user='',pass='',published=0,name='',semat='' WHERE id=1", null);

	}
	/**
	 * Clears only the password-related columns and keeps user, name and semat.
	 */
	public void CrearPass2() {

		Query("UPDATE setting SET pass='',p2='',ll='' WHERE id=1", null);

	}
	
	
	/**
	 * Loads user, city, p2 and ll from settings row 1 into MyApp. p2 becomes "" when the stored
	 * text fails MyApp.CheckString.
	 */
	public void GetUser() {
		
		

		try {
			Cursor cursor = database
					.rawQuery(
							"SELECT user,p2,ll,city FROM setting"
									+ " WHERE id=1", null);
			
				if (cursor.moveToFirst()) {
					do
					{
						MyApp.user = cursor.getString(0);
						MyApp.city = cursor.getInt(3);
						if(MyApp.city>0)
						{
							getCity2(MyApp.city);
						}
						if(MyApp.CheckString(cursor.getString(1)))
						{
							MyApp.p2 = cursor.getString(1);
						}
						else
						{
							MyApp.p2="";
						}
						MyApp.ll = cursor.getString(2);
	
					
					} while (cursor.moveToNext());
				}
			
		} catch (Exception err) {
			MyApp.Log("err66666666", err.toString());
		}
		// fall back to the default city when none is stored
		if(MyApp.city==0)
		{
			MyApp.city=151;
			getCity2(MyApp.city);
		}

	}

	public void SetTableSynctDate(String table, String date) {

		// Stores the date unchanged, unlike SetLastUpdate; nothing happens if no updatetb row has
		// that name.
		Query("UPDATE updatetb SET edate=? WHERE name=?",
				new String[] { date, table });
	}

	/**
	 * Builds the sync request body: "d" holds MyApp.GetRcode(), and each updatetb name maps to its
	 * edate encrypted with MyApp.mcrypt. An exception midway returns the object filled so far.
	 */
	public JSONObject GetTableSynctDate() {
		JSONObject json = new JSONObject();

		try {
			String rcode = MyApp.GetRcode();
			json.put("d", "" + rcode);
			MyApp.Log("rcode", rcode);

			Cursor cursor = database.rawQuery("SELECT name,edate FROM updatetb", null);
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(0);

					json.put(name, MyApp.mcrypt.encrypt(cursor.getString(1)));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception err) {
			MyApp.Log("Error DB GetTableSynctDate", err.toString());
		}

		return json;
	}

	public void DelRowFromTable(String tablename, int id) {

		// Assumes the target table's key column is named id.
		Query("DELETE FROM " + tablename + " WHERE id=" + id, null);
	}

	public void CrearTable(String tablename) {
		Query("DELETE FROM " + tablename, null);

	}

	public void SetLastUpdate(String tablename, String rdate) {
		// Spaces become underscores before storing, e.g. "day time" is stored as "day_time".
		Query("Update updatetb SET edate=?  WHERE name=?",
				new String[] { rdate.replaceAll(" ", "_"), tablename });
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Runs statements that return no rows through execSQL; failures are logged and stored in
	 * error, not thrown.
	 */
	public void Insert(String q) {

		try {
			database.execSQL(q);
		} catch (Exception err) {
			MyApp.Log("ERROR!!!!", err.toString());
			error = err.toString();
		}
	}

	/**
	 * All writes in this class pass through here via rawQuery. moveToFirst makes the statement
	 * actually run, since rawQuery only prepares it until the cursor is stepped. The shared cursor
	 * is closed before returning, and errors are only logged and copied into error.
	 */
	public void Query(String q, String[] param) {

		try {
			cursor = database.rawQuery(q, param);
			cursor.moveToFirst();
		} catch (Exception err) {
			MyApp.Log("QUERY", err.toString());
			error = err.toString();
		}

		if (cursor != null) cursor.close();
	}

	/**
	 * Advances the shared cursor; once it is past the last row, calling this again closes it
	 * instead.
	 */
	public void moveNext() {
		if (!cursor.isAfterLast()) {
			cursor.moveToNext();
		} else {
			cursor.close();
		}

	}

	/**
	 * These accessors read from the shared cursor field and throw if it was never assigned.
	 */
	public int count() {
		return cursor.getCount();
	}

	public String strFetch(int index) {
		return cursor.getString(index);
	}

	public Long longFetch(int index) {
		return cursor.getLong(index);
	}

	public int intFetch(int index) {
		return cursor.getInt(index);
	}

}
