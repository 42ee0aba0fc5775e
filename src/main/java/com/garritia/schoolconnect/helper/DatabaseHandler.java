/*
 * Keeps the app's local SQLite store of per-child account rows and of the alerts, circulars, class
 * work and photo albums received for each child, built on Android's SQLiteOpenHelper. Rows are
 * tied to a child by a composite pId: the child id, a '#', then the institute database value.
 * Save, read, update and delete calls must all use that same composed key. Most save methods look
 * for an existing row first and insert only new ones, turning CRLF into <br/> and URL-decoding
 * message text; read methods return open cursors already moved to the first row. The database file
 * is expected to come from a bundled asset that createDataBase copies into place, and onUpgrade
 * then adds later columns one ALTER TABLE at a time.
 */
package com.garritia.schoolconnect.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garritia.schoolconnect.api.responsepojos.UserMaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.sql.SQLException;

/**
 * The helper is used for opening, versioning and upgrades only. Its tables are expected to already
 * exist in the database file that createDataBase copies from the app's assets.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * This is only a default. The constructor replaces it with the context's real database
     * directory. Being static, the value is shared by every instance and is what copyDataBase,
     * checkDataBase, checkDataBaseANDDelete and openDataBase concatenate with DATABASE_NAME to
     * build the file path.
     */
    private static String DATABASE_PATH = "/data/data/com.garritia.schoolconnect/databases/";

    // Database Version
    private static final int DATABASE_VERSION = 10;

    // Database Name
    private static final String DATABASE_NAME = "SchoolConnect.db";

    /**
     * Table names shared by the save, query, update and delete methods. Each of these five tables
     * is read and written through a pId column holding the composite child key.
     */
    private static final String TABLE_USER_MASTER = "UserMaster";

    private static final String TABLE_ALERT = "ALERT";

    private static final String TABLE_CIRCULAR = "Circular";

    private static final String TABLE_MOMENT = "MOMENT";

    private static final String TABLE_CLASSWORK = "ClassWork";

    /**
     * Holds the last handle obtained here, either from getWritableDatabase or from openDataBase;
     * close releases it before the helper's own connection.
     */
    private SQLiteDatabase myDataBase = null;

    /**
     * Kept so copyDataBase can open the bundled asset through the AssetManager.
     */
    private Context context = null;


    /**
     * Nothing is opened here. The helper creates or opens the file lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // getParent drops the file name, so a slash is appended; every later path is built by
        // plain string concatenation of DATABASE_PATH and DATABASE_NAME.
        DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
    }

    /**
     * Has no statements, so a database first created through the helper gets no tables; the schema
     * is expected from the asset copy done by createDataBase.
     */
    public void onCreate(SQLiteDatabase db) {
    }


    /**
     * Inserts one account row for a child unless a row with the same composite pId already exists;
     * an existing row is left unchanged, so refreshed details have to go through updateUserMaster.
     * Values are stored as text through string concatenation, so a null argument becomes the text
     * null. The exception is schoolName, whose replace call throws NullPointerException on null
     * before anything is inserted.
     */
    public void saveUserMaster(String str_pId, String str_admissionNo, String str_schoolName, String str_schoolLogo, String str_parentName, String str_studentName,
                               String str_className, String str_divisionName, String str_rollNo, String str_UserID, String str_Pass,
                               String str_instDbValue, String str_feesDbName, String str_feesEntryType, String str_configProp, String str_localhostProp, String str_admissionType,
                               String str_sectionName, String ssoName, String ssoPass, String gender, String strProfileImg, String websiteURL,
                               String str_ADD_CHILD, String str_PERSONAL_INFO, String str_EVENT_CAL, String str_PROGRESS_REPORT, String str_PAY_FEES,
                               String str_TRANSPORT, String str_ATTENDANCE, String str_LOGOUT, String str_CONTACT_US, String str_RFID,String str_PARENT_EDIT_PROFILE) {

        myDataBase = this.getWritableDatabase();

        // Composite key. For example, child id 42 and institute value SCH1 give 42#SCH1. The same
        // form is written to the pId column below and must be passed to every later lookup by pId.
        String pIdValue = str_pId + "#" + str_instDbValue;

        // Because a writable database is already open, the helper hands back that same database
        // object here.
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM UserMaster where " +
                "pId=?";

        Cursor cursorupdate = db.rawQuery(selectQuery, new String[]{pIdValue});

        // The cursor serves only for its row count; the insert happens only when the count is
        // zero.
        if (cursorupdate != null) {
            if (cursorupdate.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("pId", str_pId + "#" + str_instDbValue);
                values.put("admissionNo", "" + str_admissionNo);

                // CRLF pairs in the school name become <br/> markup; a lone LF or CR is kept as it
                // is.
                values.put("schoolName", "" + str_schoolName.replace("\r\n", "<br/>"));
                values.put("schoolLogo", "" + str_schoolLogo);
                values.put("parentName", "" + str_parentName);
                values.put("studentName", "" + str_studentName);
                values.put("className", "" + str_className);
                values.put("divisionName", "" + str_divisionName);
                values.put("rollNo", "" + str_rollNo);
                values.put("UserID", "" + str_UserID);
                values.put("Pass", "" + str_Pass);
                values.put("instDbValue", "" + str_instDbValue);
                values.put("feesDbName", "" + str_feesDbName);
                values.put("feesEntryType", "" + str_feesEntryType);
                values.put("configProp", "" + str_configProp);
                values.put("localhostProp", "" + str_localhostProp);
                values.put("admissionType", "" + str_admissionType);
                values.put("sectionName", "" + str_sectionName);

                values.put("ssoName", "" + ssoName);
                values.put("ssoPass", "" + ssoPass);
                values.put("gender", "" + gender);
                values.put("profilePhoto", "" + strProfileImg);
                values.put("websiteURL", "" + websiteURL);

                values.put("ADD_CHILD", "" + str_ADD_CHILD);
                values.put("PERSONAL_INFO", "" + str_PERSONAL_INFO);

                values.put("EVENT_CAL", "" + str_EVENT_CAL);
                values.put("PROGRESS_REPORT", "" + str_PROGRESS_REPORT);

                values.put("PAY_FEES", "" + str_PAY_FEES);

                values.put("TRANSPORT", "" + str_TRANSPORT);

                values.put("ATTENDANCE", "" + str_ATTENDANCE);

                values.put("LOGOUT", "" + str_LOGOUT);

                values.put("CONTACT_US", "" + str_CONTACT_US);

                values.put("RFID", "" + str_RFID);
                values.put("PARENT_EDIT_PROFILE", "" + str_PARENT_EDIT_PROFILE);

                // The row id returned by insert is not passed back, so this method reports nothing
                // to its caller.
                myDataBase.insert(TABLE_USER_MASTER, null, values);

            }
            cursorupdate.close();
        }

    }


    /**
     * Ignores the old and new version numbers and re-runs every column addition on each upgrade.
     * Adding a column that already exists makes SQLite throw, so each ALTER is wrapped in a try
     * block that logs the error and carries on. That lets an install at any earlier version end up
     * with the same column set. Existing rows receive the column's DEFAULT value, or NULL where
     * none is declared.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        try {
            try {
                // No DEFAULT is declared here, so rows that existed before gender was added hold
                // NULL in it.
                db.execSQL("ALTER TABLE " + TABLE_USER_MASTER + " ADD gender Text");
            } catch (Exception e) {
                Log.e("##DB11", e.toString());
            }
            try {
                db.execSQL("ALTER TABLE " + TABLE_USER_MASTER + " ADD profilePhoto Text");
            } catch (Exception e) {
                Log.e("##DB2", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_USER_MASTER + " ADD websiteURL Text");
            } catch (Exception e) {
                Log.e("##DB3", e.toString());
            }


            try {
                // Existing rows start at the text 'false'; updateFeesCondition later sets 'true'
                // for one account.
                db.execSQL("ALTER TABLE " + TABLE_USER_MASTER + " ADD isFeesTC Text DEFAULT 'false'");
            } catch (Exception e) {
                Log.e("##DB4", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_USER_MASTER + " ADD admissionNo Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB6", e.toString());
            }


            try {
                // Submission columns filled by saveClassWork and changed by
                // updateClassWorkSubmission. Each has its own try block, so one that already
                // exists does not stop the next from being added.
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD hwSubmitAllowed Text DEFAULT 'N'");
            } catch (Exception e) {
                Log.e("##DB7", e.toString());
            }
            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD homeworkId Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB8", e.toString());
            }
            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD submitStatus Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB9", e.toString());
            }
            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD submitedFile Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB10", e.toString());
            }
//            examStartDate,examStartTimeHour,examStartTimeMinute,
//            examEndDate,examEndTimeHour,examEndTimeMinute
            try {
                // Exam date, time and marks columns, all text, which saveClassWork stores exactly
                // as received.
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examStartDate Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB13", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examStartTimeHour Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB14", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examStartTimeMinute Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB15", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examEndDate Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB16", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examEndTimeHour Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB17", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examEndTimeMinute Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB18", e.toString());
            }

            try {
                db.execSQL("ALTER TABLE " + TABLE_CLASSWORK + " ADD examMaxMarks Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB19", e.toString());
            }

            try {
                // These four statements share one try block, so once one of them throws, the
                // statements after it in this block are not run.
                db.execSQL("ALTER TABLE "+ TABLE_ALERT +" ADD isDeleted Text DEFAULT 'N'");
                db.execSQL("ALTER TABLE "+ TABLE_CIRCULAR +" ADD isDeleted Text DEFAULT 'N'");
                db.execSQL("ALTER TABLE "+ TABLE_CLASSWORK +" ADD isDeleted Text DEFAULT 'N'");
                db.execSQL("ALTER TABLE "+ TABLE_MOMENT +" ADD isDeleted Text DEFAULT 'N'");
            } catch (Exception e) {
                Log.e("##DB upgrade 4", e.toString());
            }

            try {

                // The isExpired, sendById, startDate and expiryDate columns for the four content
                // tables and the UserMaster columns ADD_CHILD through CONTACT_US run as one block,
                // in this order. A throw at any statement ends the block at that point.
                db.execSQL("ALTER TABLE "+ TABLE_ALERT +" ADD isExpired Text DEFAULT 'N'");
                db.execSQL("ALTER TABLE "+ TABLE_CIRCULAR +" ADD isExpired Text DEFAULT 'N'");
                db.execSQL("ALTER TABLE "+ TABLE_CLASSWORK +" ADD isExpired Text DEFAULT 'N'");
                db.execSQL("ALTER TABLE "+ TABLE_MOMENT +" ADD isExpired Text DEFAULT 'N'");


                db.execSQL("ALTER TABLE "+ TABLE_ALERT +" ADD sendById Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_CIRCULAR +" ADD sendById Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_CLASSWORK +" ADD sendById Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_MOMENT +" ADD sendById Text DEFAULT ''");


                db.execSQL("ALTER TABLE "+ TABLE_ALERT +" ADD startDate Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_CIRCULAR +" ADD startDate Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_CLASSWORK +" ADD startDate Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_MOMENT +" ADD startDate Text DEFAULT ''");

                db.execSQL("ALTER TABLE "+ TABLE_ALERT +" ADD expiryDate Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_CIRCULAR +" ADD expiryDate Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_CLASSWORK +" ADD expiryDate Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_MOMENT +" ADD expiryDate Text DEFAULT ''");


                // These UserMaster columns are written by both saveUserMaster and
                // updateUserMaster.
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD ADD_CHILD Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD PERSONAL_INFO Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD EVENT_CAL Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD PROGRESS_REPORT Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD PAY_FEES Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD TRANSPORT Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD ATTENDANCE Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD LOGOUT Text DEFAULT ''");
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD CONTACT_US Text DEFAULT ''");

            } catch (Exception e) {
                Log.e("##DB upgrade 8", e.toString());
            }

            try {
                // RFID and PARENT_EDIT_PROFILE each get their own try block, so either is added
                // even when the other already exists. PARENT_EDIT_PROFILE starts as 'N' on
                // existing rows.
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD RFID Text DEFAULT ''");
            } catch (Exception e) {
                Log.e("##DB upgrade 9", e.toString());
            }
            try {
                db.execSQL("ALTER TABLE "+ TABLE_USER_MASTER +" ADD PARENT_EDIT_PROFILE Text DEFAULT 'N'");
            } catch (Exception e) {
                Log.e("##DB upgrade 9", e.toString());
            }

        } catch (Exception e) {
            // Catches anything thrown outside the per-statement blocks, so a failure here is
            // logged rather than propagated to the code that opened the database.
            Log.e("##DB", e.toString());
        }

    }

    /**
     * Removes every row from all five tables, with no WHERE clause, and keeps the tables and their
     * columns. Afterwards getUserMaster returns an empty cursor.
     */
    public void deleteALLData() {
        myDataBase = this.getWritableDatabase();
        myDataBase.delete(TABLE_USER_MASTER, null, null);
        myDataBase.delete(TABLE_ALERT, null, null);
        myDataBase.delete(TABLE_CIRCULAR, null, null);
        myDataBase.delete(TABLE_CLASSWORK, null, null);
        myDataBase.delete(TABLE_MOMENT, null, null);

    }

    /**
     * Hard-deletes one child's account row and all of that child's content rows. mUserMaster.pId
     * must already be in composite form, such as 42#SCH1, because that is what the save methods
     * stored; a bare id matches nothing and deletes nothing.
     */
    public void deleteData(UserMaster mUserMaster) {
        myDataBase = this.getWritableDatabase();
        myDataBase.delete(TABLE_USER_MASTER, "pId =?", new String[]{mUserMaster.pId});
        myDataBase.delete(TABLE_ALERT, "pId =?", new String[]{mUserMaster.pId});
        myDataBase.delete(TABLE_CIRCULAR, "pId =?", new String[]{mUserMaster.pId});
        myDataBase.delete(TABLE_CLASSWORK, "pId =?", new String[]{mUserMaster.pId});
        myDataBase.delete(TABLE_MOMENT, "pId =?", new String[]{mUserMaster.pId});
    }

    public void deleteInstitute() {

    }


    /**
     * Returns 0 when an alert with the same alertTransId already exists for this composite pId.
     * Otherwise it returns the row id from insert, which SQLiteDatabase reports as -1 on failure.
     * Columns not set here, such as isDeleted and isExpired, take their table defaults.
     */
    public long saveAlert(String str_pId, String instDbValue, String alertId, String alertDescription, String alertDateTime, String alertBy, String str_prdId, String attachmentsCount, String attachments,
                          String sendById, String startDate, String expiryDate) {
        long retval = 0;
        myDataBase = this.getWritableDatabase();

        String pIdValue = str_pId + "#" + instDbValue;

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM ALERT where alertTransId=? AND " +
                "pId=?";

        // String.valueOf hands a String back unchanged, or the text null when alertId is null, so
        // the lookup never binds a null argument.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(alertId), pIdValue});

        if (cursor != null) {
            if (cursor.getCount() == 0) {
                // The order matters. CRLF is replaced before decoding, so raw CRLF becomes <br/>
                // while an encoded %0D%0A decodes to a real line break that is kept. Decoding also
                // turns each + into a space: Hello+World%21 becomes Hello World!.
                alertDescription = "" + alertDescription.replace("\r\n", "<br/>");
                try {
                    // A malformed escape, such as a trailing % in 50%, makes decode throw
                    // IllegalArgumentException. The empty catch then keeps the text with <br/>
                    // applied but not decoded.
                    alertDescription = URLDecoder.decode(alertDescription, "UTF-8");
                } catch (Exception e) {

                }


                ContentValues values = new ContentValues();
                values.put("pId", str_pId + "#" + instDbValue);
                values.put("alertTransId", "" + alertId);
                values.put("alertMessage", "" + alertDescription);
                values.put("sentDate", "" + alertDateTime);
                values.put("sentBy", "" + alertBy);
                values.put("attachmentCount", "" + attachmentsCount);
                values.put("attachments", "" + attachments);
                values.put("sendById", "" + sendById);
                values.put("startDate", "" + startDate);
                values.put("expiryDate", "" + expiryDate);
                retval = myDataBase.insert(TABLE_ALERT, null, values);

            }
            cursor.close();
        }

        return retval;
    }

    /**
     * Follows the same flow as saveAlert, keyed on circularTransId plus the composite pId: it
     * returns 0 for a duplicate, otherwise the insert result. Subject and message are each decoded
     * in their own try, so a bad escape in one does not stop decoding of the other.
     */
    public long saveCircular(String str_pId, String instDbValue, String circularId, String subject, String message, String sentDate, String sendBy,
                             String attachmentsCount, String attachments, String sendById, String startDate, String expiryDate) {
        long retval = 0;
        myDataBase = this.getWritableDatabase();

        String pIdValue = str_pId + "#" + instDbValue;

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM Circular where circularTransId=? AND " +
                "pId=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(circularId), pIdValue});

        if (cursor != null) {
            if (cursor.getCount() == 0) {

                subject = "" + subject.replace("\r\n", "<br/>");
                try {
                    subject = URLDecoder.decode(subject, "UTF-8");
                } catch (Exception e) {

                }


                message = "" + message.replace("\r\n", "<br/>");
                try {
                    message = URLDecoder.decode(message, "UTF-8");
                } catch (Exception e) {

                }

                ContentValues values = new ContentValues();
                values.put("pId", str_pId + "#" + instDbValue);
                values.put("circularTransId", "" + circularId);
                values.put("subject", "" + subject);
                values.put("description", "" + message);
                values.put("sentDate", "" + sentDate);
                // The sender argument goes into the senderName column, whereas alerts and moments
                // keep the sender in sentBy.
                values.put("senderName", "" + sendBy);

                values.put("attachmentCount", "" + attachmentsCount);
                values.put("attachments", "" + attachments);
                values.put("sendById", "" + sendById);
                values.put("startDate", "" + startDate);
                values.put("expiryDate", "" + expiryDate);

                retval = myDataBase.insert(TABLE_CIRCULAR, null, values);
            }
            cursor.close();
        }


        return retval;
    }

    /**
     * Unlike the other save methods, this one returns early on a duplicate, and the text
     * normalisation and insert run after the cursor check rather than inside it. It returns 0 for
     * a skipped duplicate, otherwise the insert result. Submission and exam values are stored as
     * given, with no decoding.
     */
    public long saveClassWork(String str_pId, String instDbValue, String classWorkId, String classWorkType, String classWorkDate, String subject, String description,
                              String sentDate, String senderName, String attachmentsCount, String attachments,
                              String str_hwSubmitAllowed, String homeworkId, String str_submitStatus, String str_submitedFile,
                              String str_examStartDate, String str_examStartTimeHour, String str_examStartTimeMinute,
                              String str_examEndDate, String str_examEndTimeHour, String str_examEndTimeMinute, String str_examMaxMarks,
                              String sendById, String startDate, String expiryDate) {
        long retval = 0;
        myDataBase = this.getWritableDatabase();

        SQLiteDatabase db = this.getReadableDatabase();
        String pIdValue = str_pId + "#" + instDbValue;
        String selectQuery = "SELECT * FROM ClassWork where classWorkTransId=? AND " +
                "pId=?";

        // Example: with classWorkId 0 the check below is skipped and a fresh row is inserted on
        // every call, so one pId can hold several id-0 rows. With id 17 already stored for the
        // same pId, the method returns 0 without inserting.
        Cursor cursorupdate = db.rawQuery(selectQuery, new String[]{String.valueOf(classWorkId), pIdValue});

        // entries with id "0" are always inserted, others only once
        if (!"0".equals(classWorkId) && cursorupdate != null) {
            if (cursorupdate.getCount() != 0) {
                cursorupdate.close();
                return retval;
            }
        }
        // Closes the cursor on the path that goes on to the insert; the duplicate path closes it
        // before returning.
        if (cursorupdate != null) cursorupdate.close();

        subject = "" + subject.replace("\r\n", "<br/>");
        try {
            subject = URLDecoder.decode(subject, "UTF-8");
        } catch (Exception e) {

        }


        description = "" + description.replace("\r\n", "<br/>");
        try {
            description = URLDecoder.decode(description, "UTF-8");
        } catch (Exception e) {

        }

        ContentValues values = new ContentValues();
        values.put("pId", str_pId + "#" + instDbValue);
        values.put("classWorkTransId", "" + classWorkId);
        values.put("classWorkType", "" + classWorkType);
        values.put("classWorkDate", "" + classWorkDate);
        values.put("subject", "" + subject);
        values.put("description", "" + description);
        values.put("sentDate", "" + sentDate);
        values.put("senderName", "" + senderName);
        values.put("attachmentCount", "" + attachmentsCount);
        values.put("attachments", "" + attachments);
        values.put("hwSubmitAllowed", "" + str_hwSubmitAllowed);
        values.put("homeworkId", "" + homeworkId);
        values.put("submitStatus", "" + str_submitStatus);
        values.put("submitedFile", "" + str_submitedFile);
//        examStartDate,examStartTimeHour,examStartTimeMinute,
//        examEndDate,examEndTimeHour,examEndTimeMinute,examMaxMarks
        values.put("examStartDate", "" + str_examStartDate);
        values.put("examStartTimeHour", "" + str_examStartTimeHour);
        values.put("examStartTimeMinute", "" + str_examStartTimeMinute);

        values.put("examEndDate", "" + str_examEndDate);
        values.put("examEndTimeHour", "" + str_examEndTimeHour);
        values.put("examEndTimeMinute", "" + str_examEndTimeMinute);
        values.put("examMaxMarks", "" + str_examMaxMarks);

        values.put("sendById", "" + sendById);
        values.put("startDate", "" + startDate);
        values.put("expiryDate", "" + expiryDate);

        // Logs at error level on every insert attempt, including the submission values.
        Log.e("dbtrace", "submitStatus =" + str_submitStatus + " , submitedFile =" + str_submitedFile);
        retval = myDataBase.insert(TABLE_CLASSWORK, null, values);

        return retval;
    }

    /**
     * Deduplicates on albumId plus the composite pId and returns 0 for a repeat, otherwise the
     * insert result. Column names differ from the argument names: mediaName goes to imageName,
     * mediaLocation to imageLoc, noOfItems to photosCount, strImages to photos, strUploadby to
     * sentBy and uploadedTime to sentDate. Readers of the MOMENT cursor need those column names.
     */
    public long saveMoment(String str_pId, String instDbValue, String albumId, String albumTitle, String albumDesc, String mediaName, String mediaLocation,
                           String uploadedTime, String strUploadby, String noOfItems, String strImages,
                           String sendById, String startDate, String expiryDate) {
        long retval = 0;
        myDataBase = this.getWritableDatabase();

        String pIdValue = str_pId + "#" + instDbValue;

        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM MOMENT where albumId=? AND " +
                "pId=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(albumId), pIdValue});

        if (cursor != null) {
            if (cursor.getCount() == 0) {

                albumTitle = "" + albumTitle.replace("\r\n", "<br/>");
                try {
                    albumTitle = URLDecoder.decode(albumTitle, "UTF-8");
                } catch (Exception e) {

                }


                albumDesc = "" + albumDesc.replace("\r\n", "<br/>");
                try {
                    albumDesc = URLDecoder.decode(albumDesc, "UTF-8");
                } catch (Exception e) {

                }


                ContentValues values = new ContentValues();
                values.put("pId", str_pId + "#" + instDbValue);
                values.put("albumId", "" + albumId);
                values.put("albumTitle", "" + albumTitle);
                values.put("albumDesc", "" + albumDesc);
                values.put("imageName", "" + mediaName);
                values.put("imageLoc", "" + mediaLocation);
                values.put("photosCount", "" + noOfItems);
                values.put("photos", "" + strImages);
                values.put("sentBy", "" + strUploadby);
                values.put("sentDate", "" + uploadedTime);
                values.put("sendById", "" + sendById);
                values.put("startDate", "" + startDate);
                values.put("expiryDate", "" + expiryDate);
                retval = myDataBase.insert(TABLE_MOMENT, null, values);

            }
            cursor.close();
        }

        return retval;
    }


    /**
     * Clears isNew on every row of the four content tables for all children, by storing the text
     * false. Since getNewTagCount counts only the text true, it then returns 0 for every pId.
     */
    public void updateAllNewTags() {
        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isNew", "" + "false");


        myDataBase.update(TABLE_ALERT, values, null, null);
        myDataBase.update(TABLE_CLASSWORK, values, null, null);
        myDataBase.update(TABLE_CIRCULAR, values, null, null);
        myDataBase.update(TABLE_MOMENT, values, null, null);

    }


    /**
     * Works like the no-argument version but touches only rows whose pId equals the given
     * composite key; other children's flags stay as they are.
     */
    public void updateAllNewTags(String pId) {
        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isNew", "" + "false");


        myDataBase.update(TABLE_ALERT, values, "pId =?", new String[]{pId});
        myDataBase.update(TABLE_CLASSWORK, values, "pId =?", new String[]{pId});
        myDataBase.update(TABLE_CIRCULAR, values, "pId =?", new String[]{pId});
        myDataBase.update(TABLE_MOMENT, values, "pId =?", new String[]{pId});
    }


    /**
     * Stores Y in submitStatus on every class-work row of this child that carries the given
     * homeworkId. Zero matching rows is not an error. pId must be the composite key.
     */
    public void updateClassWorkSubmission(String homeworkId, String pId) {
        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("submitStatus", "" + "Y");


        myDataBase.update(TABLE_CLASSWORK, values, "pId =? AND homeworkId=?", new String[]{pId, homeworkId});
    }


    /**
     * Sets the text true in isFeesTC for one account, matching the text default 'false' that
     * onUpgrade gives the column.
     */
    public void updateFeesCondition(String pId) {
        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isFeesTC", "" + "true");


        myDataBase.update(TABLE_USER_MASTER, values, "pId =?", new String[]{pId});
    }


    /**
     * Rewrites the profile and feature columns of the existing row whose pId is
     * str_pId#str_instDbValue; UserID and Pass are not part of the update. If no such row exists,
     * nothing changes and no row is inserted, so saveUserMaster has to run first. instDbValue is
     * rewritten too, but because it is part of the key, it can only be set to the value already
     * used to find the row.
     */
    public void updateUserMaster(String str_pId, String str_admissionNo, String str_schoolName, String str_schoolLogo, String str_parentName, String str_studentName, String str_className,
                                 String str_divisionName, String str_rollNo, String str_instDbValue, String str_feesDbName, String str_feesEntryType, String str_configProp,
                                 String str_localhostProp, String str_admissionType, String str_sectionName, String ssoName, String ssoPass,
                                 String gender, String strProfileImg, String websiteURL,
                                 String str_ADD_CHILD, String str_PERSONAL_INFO, String str_EVENT_CAL, String str_PROGRESS_REPORT, String str_PAY_FEES,
                                 String str_TRANSPORT, String str_ATTENDANCE, String str_LOGOUT, String str_CONTACT_US, String str_RFID,String str_PARENT_EDIT_PROFILE) {
        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("schoolName", "" + str_schoolName.replace("\r\n", "<br/>"));
        values.put("schoolLogo", "" + str_schoolLogo);
        values.put("admissionNo", "" + str_admissionNo);
        values.put("parentName", "" + str_parentName);
        values.put("studentName", "" + str_studentName);
        values.put("className", "" + str_className);
        values.put("divisionName", "" + str_divisionName);
        values.put("rollNo", "" + str_rollNo);
        values.put("instDbValue", "" + str_instDbValue);
        values.put("feesDbName", "" + str_feesDbName);
        values.put("feesEntryType", "" + str_feesEntryType);
        values.put("configProp", "" + str_configProp);
        values.put("localhostProp", "" + str_localhostProp);
        values.put("admissionType", "" + str_admissionType);
        values.put("sectionName", "" + str_sectionName);

        values.put("ssoName", "" + ssoName);
        values.put("ssoPass", "" + ssoPass);
        values.put("gender", "" + gender);
        values.put("profilePhoto", "" + strProfileImg);
        values.put("websiteURL", "" + websiteURL);


        values.put("ADD_CHILD", "" + str_ADD_CHILD);
        values.put("PERSONAL_INFO", "" + str_PERSONAL_INFO);

        values.put("EVENT_CAL", "" + str_EVENT_CAL);
        values.put("PROGRESS_REPORT", "" + str_PROGRESS_REPORT);

        values.put("PAY_FEES", "" + str_PAY_FEES);

        values.put("TRANSPORT", "" + str_TRANSPORT);

        values.put("ATTENDANCE", "" + str_ATTENDANCE);

        values.put("LOGOUT", "" + str_LOGOUT);

        values.put("CONTACT_US", "" + str_CONTACT_US);

        values.put("RFID", "" + str_RFID);
        values.put("PARENT_EDIT_PROFILE", "" + str_PARENT_EDIT_PROFILE);

        myDataBase.update(TABLE_USER_MASTER, values, "pId =?", new String[]{str_pId + "#" + str_instDbValue});
    }

    /**
     * Returns the albumId of the first row the MOMENT query yields for this composite pId. The
     * query has no ORDER BY, so SQLite decides which row comes first. With no rows, moveToFirst
     * leaves the cursor before the start, getString throws, the catch logs it, and the default 0
     * is returned.
     */
    public String getLastAlbumID(String pId) throws SQLException {
        String retval = "0";
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_MOMENT, null, "pId =?",
                    new String[]{pId}, null, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    retval = cursor.getString(cursor.
                            getColumnIndexOrThrow("albumId"));
                    Log.e("EXP lastAlbumID", retval);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e("EXP SQL1", e.toString());
        }
        return retval;
    }

    /**
     * Adds up rows whose isNew is the text true across alerts, circulars, moments and class work
     * for one composite pId. For example, 2 alerts, 1 circular, 0 moments and 3 class-work rows
     * give 6. Only isNew and pId are filtered, so rows flagged deleted or expired still count. If
     * a later query throws, the catch returns the partial sum counted so far.
     */
    public int getNewTagCount(String pId) throws SQLException {
        int retval=0;

        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor alertCursor = db_refer.query(TABLE_ALERT, null, "isNew =? AND pId =?", new String[]{"true",pId}, null, null, null, null);

            if (alertCursor != null) {
                alertCursor.moveToFirst();
                retval = alertCursor.getCount();
                alertCursor.close();
            }

            Cursor circularCursor = db_refer.query(TABLE_CIRCULAR, null, "isNew =? AND pId =?", new String[]{"true",pId}, null, null, null, null);

            if (circularCursor != null) {
                circularCursor.moveToFirst();
                retval = retval + circularCursor.getCount();
                circularCursor.close();
            }

            Cursor momentCursor = db_refer.query(TABLE_MOMENT, null, "isNew =? AND pId =?", new String[]{"true",pId}, null, null, null, null);

            if (momentCursor != null) {
                momentCursor.moveToFirst();
                retval = retval + momentCursor.getCount();
                momentCursor.close();
            }

            Cursor classWorkCursor = db_refer.query(TABLE_CLASSWORK, null, "isNew =? AND pId =?", new String[]{"true",pId}, null, null, null, null);

            if (classWorkCursor != null) {
                classWorkCursor.moveToFirst();
                retval = retval + classWorkCursor.getCount();
                classWorkCursor.close();
            }



        } catch (Exception e) {
            Log.e("EXP SQL getNewTaf", e.toString());
        }
        return retval;
    }


    /**
     * Returns an open cursor over every account row, for all children, moved to the first row; the
     * caller owns it and has to close it. With no rows, moveToFirst returns false and the cursor
     * sits before the start, so check getCount before reading. Null comes back only when the query
     * throws.
     */
    public Cursor getUserMaster() throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_USER_MASTER, null, null, null, null, null, null, null);
            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL2", e.toString());
        }
        return retval;
    }

    /**
     * Same contract as getUserMaster, but for one composite pId. Since saveUserMaster inserts at
     * most one row per key, this cursor normally holds zero or one row.
     */
    public Cursor getUserMasterSpecific(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_USER_MASTER, null, "pId =?", new String[]{pId}, null, null, null, null);
            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL3", e.toString());
        }
        return retval;
    }

    /**
     * Every alert row for the composite pId, including rows flagged by deleteAlert or
     * expiredAlert, because only pId is filtered. Ownership and null rules are the same as for
     * getUserMaster.
     */
    public Cursor getAlert(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_ALERT, null, "pId =?", new String[]{pId}, null, null, null, null);
            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL4", e.toString());
        }
        return retval;
    }

    /**
     * All circular rows for the composite pId, flagged ones included, under the same cursor
     * contract as getUserMaster.
     */
    public Cursor getCircular(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_CIRCULAR, null, "pId =?", new String[]{pId}, null, null, null, null);
            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL5", e.toString());
        }
        return retval;
    }


    /**
     * Class work for the pId excluding type LECTURE. The comparison is case-sensitive, so lecture
     * or Lecture rows are included here. A row whose classWorkType is SQL NULL matches neither
     * this query nor getLecture.
     */
    public Cursor getClasswork2(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_CLASSWORK, null, "pId =? AND classWorkType != ?", new String[]{pId,"LECTURE"}, null, null, null, null);

            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL6", e.toString());
        }
        return retval;
    }


    /**
     * All class-work rows for the pId, lectures included. When no classWorkType is NULL, this
     * equals getClasswork2 plus getLecture.
     */
    public Cursor getClasswork(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_CLASSWORK, null, "pId =? ", new String[]{pId}, null, null, null, null);

            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL7", e.toString());
        }
        return retval;
    }

    /**
     * Only rows whose classWorkType is exactly LECTURE, with the same case-sensitive match and
     * cursor contract as getClasswork2.
     */
    public Cursor getLecture(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_CLASSWORK, null, "pId =? AND classWorkType = ?", new String[]{pId,"LECTURE"}, null, null, null, null);
            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL8", e.toString());
        }
        return retval;
    }

    /**
     * All album rows for the composite pId, flagged ones included; read photo data from the
     * imageName, imageLoc, photos and photosCount columns.
     */
    public Cursor getMoment(String pId) throws SQLException {
        Cursor retval = null;
        SQLiteDatabase db_refer = this.getReadableDatabase();

        try {
            Cursor cursor = db_refer.query(TABLE_MOMENT, null, "pId =?", new String[]{pId}, null, null, null, null);
            if (cursor != null) {
                retval = cursor;
                cursor.moveToFirst();
            }
        } catch (Exception e) {
            Log.e("EXP SQL9", e.toString());
        }
        return retval;
    }


    /**
     * Needs to run before the table methods on a fresh install, since onCreate creates no tables.
     * When the file is missing, getReadableDatabase makes the helper create an empty database
     * file, and copyDataBase then overwrites that file with the asset copy. A copy failure is
     * rethrown as an Error.
     */
    public void createDataBase() throws IOException {

        boolean dbExist = checkDataBase();

        if (!dbExist) {// if database not exist
            // Called for its side effect of creating the database file, and its directory, before
            // the file is overwritten.
            this.getReadableDatabase();

            try {
                copyDataBase();
                Log.e("Exc ", "copying database done");
            } catch (IOException e) {
                e.printStackTrace();
                // Error is unchecked and not a subclass of Exception, so catch (Exception e)
                // blocks in callers do not intercept it.
                throw new Error("Error copying database");
            }
        }
    }

    //copy the assets db to the system DB location
    private void copyDataBase() throws IOException {
        // Opens the asset by the database's own name, so the bundled file has to be stored in
        // assets as SchoolConnect.db.
        InputStream myInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DATABASE_PATH + DATABASE_NAME;
        // FileOutputStream truncates an existing file at this path, which replaces the empty
        // database created just before.
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Copies in 1024-byte chunks until read returns -1 at end of stream. A 10,000-byte asset
        // needs at least ten reads that return data, for example nine of 1024 bytes and one of
        // 784.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * Makes sure the database directory exists, then removes the database file if present. Errors
     * are logged, not thrown. mkdir creates only the last directory level.
     */
    private void checkDataBaseANDDelete() {
        try {
            File filePath = new File(DATABASE_PATH);
            if (!filePath.exists()) {
                filePath.mkdir();
            }

            File file = new File(DATABASE_PATH + DATABASE_NAME);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.e("#checkDataBaseANDDelete", e.toString());
        }
    }

    //Check database already exist or not
    private boolean checkDataBase() {
        // mkdir creates only the last directory level, and its result is not checked. The return
        // value tells only whether the database file exists, not whether it holds a usable
        // database.
        File filePath = new File(DATABASE_PATH);

        if (!filePath.exists()) {
            filePath.mkdir();
        }

        File file = new File(DATABASE_PATH + DATABASE_NAME);
        return file.exists();
    }

    /**
     * Opens the file by path outside the helper, creating it when absent, and keeps the handle in
     * myDataBase. SQLiteDatabase.openDatabase throws rather than returning null on failure, so a
     * normal return always yields true.
     */
    public boolean openDataBase() throws SQLException {
        String myPath = DATABASE_PATH + DATABASE_NAME;
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.CREATE_IF_NECESSARY);
        return myDataBase != null;
    }

    /**
     * Releases the handle last stored in myDataBase, then lets the helper close its own
     * connection. Both are needed because openDataBase opens a database the helper does not track.
     */
    @Override
    public synchronized void close() {
        if (myDataBase != null) myDataBase.close();
        super.close();
    }

    /**
     * Runs each time the helper opens the database. It switches off write-ahead logging, so
     * changes go to the main database file rather than a separate WAL file. Any exception from the
     * switch is swallowed, and the database stays in whatever journal mode it already had.
     */
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        try {
            db.disableWriteAheadLogging();
        } catch (Exception e) {
        }
    }


    /**
     * Soft delete: sets isDeleted to Y instead of removing the row, so getAlert still returns it
     * and callers that hide deleted alerts have to check isDeleted themselves. Matching is by
     * alertTransId alone, across every pId, so the same id stored for two children is flagged for
     * both.
     */
    public  void deleteAlert(String alertTransId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isDeleted", "" + "Y");


        myDataBase.update(TABLE_ALERT, values, "alertTransId =?", new String[]{alertTransId});
        Log.e(">>>>deleted artlert", "" +alertTransId);
    }

    /**
     * Matches on homeworkId, not classWorkTransId, so every class-work row carrying that
     * homeworkId, for any child, is flagged. Rows saved with an empty homeworkId all match an
     * empty argument.
     */
    public  void deleteClassWork(String homeworkId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isDeleted", "" + "Y");


        myDataBase.update(TABLE_CLASSWORK, values, "homeworkId =?", new String[]{homeworkId});
        Log.e(">>>>deleted class work", "" +homeworkId);
    }



    /**
     * Soft delete by circularTransId alone, across all children; getCircular keeps returning the
     * flagged rows.
     */
    public  void deleteCircular(String circularTransId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isDeleted", "" + "Y");


        myDataBase.update(TABLE_CIRCULAR, values, "circularTransId =?", new String[]{circularTransId});
        Log.e(">>>>deleted Circular", "" +circularTransId);
    }



    /**
     * Soft delete by albumId alone, across all children; getMoment and getLastAlbumID still see
     * the flagged rows.
     */
    public  void deleteMoment(String albumId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isDeleted", "" + "Y");


        myDataBase.update(TABLE_MOMENT, values, "albumId =?", new String[]{albumId});
        Log.e(">>>>deleted moment", "" +albumId);
    }

    /**
     * Sets isExpired to Y for alerts with this alertTransId under any pId. The row stays in place
     * and is still returned by getAlert and counted by getNewTagCount while isNew is true.
     */
    public  void expiredAlert(String alertTransId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isExpired", "" + "Y");


        myDataBase.update(TABLE_ALERT, values, "alertTransId =?", new String[]{alertTransId});
        Log.e(">>>>expired artlert", "" +alertTransId);
    }

    /**
     * Keyed by homeworkId like deleteClassWork, so every class-work row with that homeworkId, for
     * any child, is marked expired.
     */
    public  void expiredClassWork(String homeworkId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isExpired", "" + "Y");


        myDataBase.update(TABLE_CLASSWORK, values, "homeworkId =?", new String[]{homeworkId});
        Log.e(">>>>expired class work", "" +homeworkId);
    }

    /**
     * Marks circulars with this circularTransId under any pId as expired; the rows remain
     * readable.
     */
    public  void expiredCircular(String circularTransId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isExpired", "" + "Y");


        myDataBase.update(TABLE_CIRCULAR, values, "circularTransId =?", new String[]{circularTransId});
        Log.e(">>>>expired Circular", "" +circularTransId);
    }

    /**
     * Marks albums with this albumId under any pId as expired; the rows remain readable.
     */
    public  void expiredMoment(String albumId){

        myDataBase = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("isExpired", "" + "Y");


        myDataBase.update(TABLE_MOMENT, values, "albumId =?", new String[]{albumId});
        Log.e(">>>>expired moment", "" +albumId);
    }
}
