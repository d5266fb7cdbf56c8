/*
 * Keeps the app's local SQLite store for notifications, chat messages and per-user chat summaries,
 * visited designers, profile messages, cart items, addresses and transactions, and maps rows to
 * and from the model classes. The table definitions are held as string fields; onCreate runs them
 * all, and onUpgrade runs them again, so each one uses IF NOT EXISTS. Most write methods open the
 * writable database, write one ContentValues row and close it again. The get methods for
 * notifications, carts, addresses and transactions pass a SELECT to a matching query method, which
 * walks the cursor by column name and fills a list. For chat, insertChatMessage files each message
 * under a conversation key, upsertChatList keeps one summary row per other user, and the reads
 * filter by that key, by unread status or by the summary row's deleted timestamp.
 */
package com.garvirio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.garvirio.util2.AppUtils;
import com.garvirio.model.AddressModel;
import com.garvirio.model.CartModel;
import com.garvirio.model.ChatMessage;
import com.garvirio.model.ChatUser;
import com.garvirio.model.Designer;
import com.garvirio.model.NotificationMessage;
import com.garvirio.model.ProfileMessage;
import com.garvirio.model.TransactionModel;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared instance handed out by getInstance; the constructor is public, so code that calls it
     * directly gets a separate helper over the same database file.
     */
    private static DatabaseHelper instance;
    /**
     * No primary key, so several rows may share an id; getNotification returns the first match and
     * updateNotification changes every match. The column order id, content, userstatus,
     * messagestatus, timestamp is what the positional INSERT in insertNotifications binds against.
     */
    private String createNotificationsTable="CREATE TABLE IF NOT EXISTS notifications(id NUMBER,content TEXT,userstatus TEXT,messagestatus INTEGER,timestamp NUMBER)";

    /**
     * addressid is assigned by SQLite; every other column is TEXT, so values such as the mobile
     * number keep leading zeros and come back exactly as they were stored.
     */
    private String createAddressTable="CREATE TABLE IF NOT EXISTS addresstable(addressid INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                                "name TEXT," +
                                                                                "addressone TEXT," +
                                                                                "addresstwo TEXT," +
                                                                                "city TEXT," +
                                                                                "country TEXT," +
                                                                                "code TEXT," +
                                                                                "mobilenumber TEXT)";

    /**
     * Amounts are kept as TEXT, so SQLite does no arithmetic or rounding on them; each insert gets
     * a new transactionid.
     */
    private String createTransactionTable="CREATE TABLE IF NOT EXISTS transactiontable(transactionid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "transactionsubtotal TEXT," +
            "transactiondiscount TEXT," +
            "transactionshipping TEXT," +
            "transactionvat TEXT," + "transactiontotal TEXT)";

    /**
     * productid is not unique, so adding the same product twice gives two cart rows with different
     * cartid values. The price is stored in the sar column and read back into regular_price by
     * queryCarts.
     */
    private String createProductCartTable="CREATE TABLE IF NOT EXISTS productcart(cartid INTEGER PRIMARY KEY AUTOINCREMENT," +
            "productid TEXT," +
            "image TEXT," +
            "product_title TEXT," + "qty TEXT," + "sar TEXT," + "size TEXT," + "color TEXT," + "stock TEXT)";

    /**
     * message_id is the primary key, so storing a message twice makes insertOrThrow fail.
     * message_users holds the conversation key, and unread_status is 1 for unread and 0 once a
     * mark-read method has run.
     */
    private String createChatMessagesTable = "CREATE TABLE IF NOT EXISTS chat_messages(" +
            "message_id TEXT PRIMARY KEY," +
            "sender_id TEXT," +
            "receiver_id TEXT," +
            "other_user_id TEXT," +
            "message TEXT," +
            "message_users TEXT," +
            "image_url TEXT," +
            "timestamp INTEGER," +
            "unread_status INTEGER," +
            "message_type TEXT," +
            "user_name TEXT)";

    /**
     * One summary row per other_user_id. is_deleted is TEXT and is compared with the string "1" in
     * getChatList. deleted_timestamp is the cut-off below which getMessagesSinceDeletion hides a
     * conversation's messages.
     */
    private String createChatListTable = "CREATE TABLE IF NOT EXISTS chat_list(" +
            "other_user_id TEXT PRIMARY KEY," +
            "message_id TEXT," +
            "profile TEXT," +
            "sender_id TEXT," +
            "receiver_id TEXT," +
            "message TEXT," +
            "other_user_type TEXT," +
            "other_user_name TEXT," +
            "image_url TEXT," +
            "timestamp INTEGER," +
            "message_type TEXT," +
            "user_name TEXT," +
            "unread_count INTEGER," +
            "is_deleted TEXT," +
            "deleted_timestamp INTEGER)";


	/**
	 * Because id is the primary key, a second visit to the same designer makes insert return -1
	 * and leaves the table unchanged, so getDesignerVisitCount counts distinct designers rather
	 * than visits.
	 */
	private String createDesignerVisitTable="CREATE TABLE IF NOT EXISTS designer_visit(id TEXT PRIMARY KEY,name TEXT)";

    /**
     * profile_messageid is the primary key, so a second insertProfileMessage with the same id is
     * rejected; updateProfileMessage is the path for changing an existing row.
     */
    private String createProfileMessageTable = "CREATE TABLE IF NOT EXISTS profile_message(profile_messageid TEXT PRIMARY KEY," +
            "profile_message_content TEXT," +
            "profile_message_time_stamp TEXT," +
            "profile_message_profile_view TEXT," +
            "profile_message_is_shown TEXT)";

    /**
     * Kept only so that insertNotifications can show a toast.
     */
    private Context context;
    /**
     * The first call creates the helper with the context it is given. Later calls return that same
     * helper and ignore their context argument.
     */
    public static DatabaseHelper getInstance(Context context){
        if(instance==null){
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    /**
     * Version 9 is the schema version. Opening a file stored under a lower version runs onUpgrade
     * before the first database handle is returned.
     */
    public DatabaseHelper(Context context){
        super(context, "fashtorydatabase" , null, 9);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, and creates all eight tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(createNotificationsTable);
        db.execSQL(createChatMessagesTable);
        db.execSQL(createChatListTable);
        db.execSQL(createDesignerVisitTable);
        db.execSQL(createProfileMessageTable);
        db.execSQL(createProductCartTable);
        db.execSQL(createAddressTable);
        db.execSQL(createTransactionTable);
    }

    /**
     * Runs for any older version. Every statement is CREATE TABLE IF NOT EXISTS, so tables that
     * already exist keep their rows and their old columns, and only missing tables are added.
     * Changing a column list in one of the fields therefore has no effect on a table that an older
     * install already has. The trailing onCreate also creates the notification and chat tables if
     * they are missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(createDesignerVisitTable);
        db.execSQL(createProfileMessageTable);
        db.execSQL(createProductCartTable);
        db.execSQL(createAddressTable);
        db.execSQL(createTransactionTable);
        onCreate(db);

    }

    /**
     * Deletes every row. Because of AUTOINCREMENT, later transactions still get ids above the
     * highest id ever used rather than starting again from 1.
     */
    public void clearTransactions() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("transactiontable", null, null);
    }
    /**
     * Empties both the messages and the per-user summaries, so getChatList and every message query
     * return empty lists until new rows arrive.
     */
    public void clearChat() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("chat_messages", null, null);
        db.delete("chat_list", null, null);
    }

    public void insertTransaction(TransactionModel transactionModel){


        SQLiteDatabase database=getWritableDatabase();

        ContentValues values=new ContentValues();
        // The model's getters map one to one onto the five TEXT columns; transactionid is left out
        // so SQLite can assign it.
        values.put("transactionsubtotal",transactionModel.getTransaction_sub_total());
        values.put("transactiondiscount",transactionModel.getTransaction_discount());
        values.put("transactionshipping",transactionModel.getTransaction_shipping());
        values.put("transactionvat",transactionModel.getTransaction_vat());
        values.put("transactiontotal",transactionModel.getTransaction_total());




        database.insert("transactiontable",null,values);

        database.close();
    }

    /**
     * Returns null rather than an empty list when there are no rows, so callers must check for
     * null before iterating.
     */
    public ArrayList<TransactionModel> getTransactions(){
        ArrayList<TransactionModel>items=queryTransactions("SELECT * FROM transactiontable");

        if(items.size()>0){
            return items;
        }

        return null;
    }

    /**
     * A duplicate id is not written: insert returns -1 and the stored row stays as it was. Check
     * profileMessageExists first, or use updateProfileMessage.
     */
    public void insertProfileMessage(ProfileMessage profileMessage){


        SQLiteDatabase database=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put("profile_messageid",profileMessage.getId());
        values.put("profile_message_content",profileMessage.getContent());
        values.put("profile_message_time_stamp",profileMessage.getTimestamp());
        values.put("profile_message_profile_view",profileMessage.getProfile_views());
        values.put("profile_message_is_shown",profileMessage.getIsShown());



        database.insert("profile_message",null,values);

        database.close();
    }

	public void insertDesignerVisit(Designer designer){

	    SQLiteDatabase db = this.getWritableDatabase();

	    ContentValues values = new ContentValues();

	    // The designer's user id becomes the primary key, which is what makes repeat visits
	    // collapse into one row.
	    values.put("id",designer.getUser_id());
	    values.put("name",designer.getUser_name() );
	    // Inserting Row
	    db.insert("designer_visit", null, values);
	    db.close(); // Closing database connection
	}

	/**
	 * Loads every row and uses the cursor's row count as the result, so the cost grows with the
	 * size of the table.
	 */
	public int getDesignerVisitCount(){

        SQLiteDatabase database = this.getReadableDatabase();
        String countQuery = "SELECT  * FROM designer_visit";
        Cursor cursor = database.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        database.close();
        return count;
    }

    /**
     * Always adds a new row; an existing row for the same product is not merged or given a higher
     * qty.
     */
    public void insertCart(CartModel cart){


        SQLiteDatabase database=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put("productid",cart.getProductid());
        values.put("product_title",cart.getProduct_title());
        values.put("image",cart.getImage());
        values.put("qty",cart.getQty());
        values.put("size",cart.getSize());
        values.put("stock",cart.getStock());
        values.put("color",cart.getColor());
        // The model's regular price goes into the column named sar.
        values.put("sar",cart.getRegular_price());

        database.insert("productcart",null,values);

        database.close();
    }
    /**
     * Deletes all cart rows. Later cartid values continue past the old ones because the key is
     * AUTOINCREMENT.
     */
    public void clearCart() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("productcart", null, null);
    }

    /**
     * Returns null when the cart is empty, not an empty list.
     */
    public ArrayList<CartModel> getCarts(){
        ArrayList<CartModel>items=queryCarts("SELECT * FROM productcart");

        if(items.size()>0){
            return items;
        }

        return null;
    }

    /**
     * Returns null when there are no addresses, the same convention as getCarts and
     * getTransactions.
     */
    public ArrayList<AddressModel> getAddresses(){
        ArrayList<AddressModel>items=queryAddresses("SELECT * FROM addresstable");

        if(items.size()>0){
            return items;
        }

        return null;
    }

    /**
     * Inserts a single row. Because the table has no key, calling this twice with one id leaves
     * two rows; insertNotifications is the batched form.
     */
    public void insertNotification(NotificationMessage notificationMessage){


        SQLiteDatabase db=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put("id",notificationMessage.getId());
        values.put("content",notificationMessage.getContent());
        values.put("messagestatus",notificationMessage.message_status);
        values.put("userstatus",notificationMessage.user_status);
        values.put("timestamp",notificationMessage.getTimeStamp());



        db.insert("notifications",null,values);

        db.close();
    }

    /**
     * Returns the new rowid, or 0 if anything throws, including a duplicate message_id or sender
     * and receiver ids that are not numbers. In those cases nothing is stored. The method is
     * synchronized together with updateChatUser and upsertChatList, so those three do not
     * interleave on one helper.
     */
    public synchronized long insertChatMessage(ChatMessage message, int unreadStatus){
         long ret = 0;
         try {
             SQLiteDatabase db = getWritableDatabase();

             ContentValues values = new ContentValues();
             values.put("message_id", message.getMessageId());
             values.put("message", message.getMessage());
             values.put("sender_id", message.getSenderId());
             values.put("receiver_id", message.getReceiverId());
             values.put("other_user_id", message.getOtherUserId());
             values.put("user_name", message.getName());
             values.put("timestamp", message.getTimeStamp());
             values.put("message_type", message.getType());

             // Conversation key: the smaller user id first, joined by "_"
             if (TextUtils.isEmpty(message.getUserKey())) {
                 // The ids are parsed as longs so that the comparison is numeric: sender "10" and
                 // receiver "9" give key "9_10", while a string comparison would give "10_9". An
                 // id that is not a number throws NumberFormatException, which is caught below.
                 long senderId=Long.parseLong(message.getSenderId());
                 long receiverId=Long.parseLong(message.getReceiverId());
                 String userKey =senderId < receiverId ? senderId+"_"+receiverId : receiverId+"_"+senderId;
                 values.put("message_users", userKey);
             } else  values.put("message_users",message.getUserKey());


             values.put("image_url", message.getImageurl());
             values.put("unread_status", unreadStatus);

             // insertOrThrow raises an exception on a primary-key clash instead of returning -1.
             // The exception skips the close and leaves ret at 0.
             ret = db.insertOrThrow("chat_messages", null, values);
             db.close();
         } catch (Exception e){

         }
         return ret;
    }

    /**
     * Only updates an existing summary row; if no chat_list row has this user id, nothing is
     * written and no row is created.
     */
    public synchronized void updateChatUser(ChatUser chatUser){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("other_user_name",chatUser.getName());
        // Prefers the medium image and falls back to the full image URL when the medium one is
        // null or empty.
        values.put("profile",TextUtils.isEmpty(chatUser.getImageUrlMedium()) ? chatUser.getImageUrl() : chatUser.getImageUrlMedium());
        values.put("other_user_type",chatUser.getType());

        db.update("chat_list", values, "other_user_id=?", new String[]{chatUser.getUserId()});

        db.close();
    }
    /**
     * Tries an UPDATE of the summary row for the message's other user first, and inserts only if
     * no row matched. On the update path is_deleted and deleted_timestamp are copied from the
     * message, so the message decides whether the conversation stays hidden.
     */
    public synchronized void upsertChatList(String currentUserId, ChatMessage message){

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) return;

        try {
            ContentValues values = new ContentValues();
            values.put("message_id", message.getMessageId());
            values.put("message", message.getMessage());
            values.put("sender_id", message.getSenderId());
            values.put("receiver_id", message.getReceiverId());
            values.put("other_user_id", message.getOtherUserId());
            values.put("user_name", message.getName());
            values.put("timestamp", message.getTimeStamp());
            values.put("message_type", message.getType());
            values.put("image_url", message.getImageurl());
            values.put("unread_count", message.getUnreadCount());
            values.put("is_deleted", message.getIsdeleted());
            values.put("deleted_timestamp", message.getDeletedTimeStamp());

            int rows = db.update("chat_list", values, "other_user_id=?", new String[]{message.getOtherUserId()});
            // No summary row is created for a conversation with oneself: when other_user_id equals
            // the current user, an unmatched update simply ends.
            if (rows<=0 && !currentUserId.equals(message.getOtherUserId())) {
                // A newly inserted row always starts visible with a cut-off of 0, so all stored
                // messages for that key count as after the deletion.
                values.put("is_deleted", 0);
                values.put("deleted_timestamp", 0);

                db.insertOrThrow("chat_list", null, values);

            }
        } catch(Exception e){
                e.printStackTrace();
        }

        db.close();
    }

    /**
     * Removes every message stored under the conversation key, for example "9_10", but leaves the
     * chat_list summary row in place.
     */
    public void deleteMessagesByUserKey(String userKey){
        SQLiteDatabase db = getWritableDatabase();

        db.delete("chat_messages", "message_users=?", new String[]{userKey});

        db.close();
    }

    /**
     * Counts unread messages across all conversations, excluding those sent by myId. Returns 0 on
     * any error.
     */
    public int getUnreadCount(String myId){
        SQLiteDatabase db = getReadableDatabase();

        int count = 0;
        try
        {
            // Messages the user sent themselves never count, even if their unread_status is 1.
            Cursor cursor = db.rawQuery("select count(*) from chat_messages where unread_status=1  AND sender_id != ?", new String[]{myId});
            if (cursor != null && cursor.moveToFirst())
                count=cursor.getInt(0);
            cursor.close();
        }catch (Exception e)
        { }

        return count;
    }

    /**
     * Returns true when at least one row has this id; moveToFirst alone decides the result.
     */
    public boolean profileMessageExists(String profile_messageid){
        SQLiteDatabase db = this.getWritableDatabase();
        String strSQL = "SELECT * FROM profile_message WHERE profile_messageid =?";
        Cursor mCursor = db.rawQuery(strSQL, new String[] {profile_messageid});
        boolean exist = (mCursor.moveToFirst());
        while (mCursor.moveToNext())
        {

        }
        mCursor.close();
        db.close();
        return exist;
    }



    /**
     * Marks every message from this sender as read, across all conversations.
     */
    public void markMessagesReadBySender(String senderId) {
        SQLiteDatabase db = getWritableDatabase();
        // rawQuery does not run the statement until the cursor is read, so the moveToFirst call
        // that follows is what applies the UPDATE; without it no row changes.
        Cursor cursor = db.rawQuery("update chat_messages SET unread_status=0 where sender_id=?", new String[]{String.valueOf(senderId)});
        cursor.moveToFirst();
        cursor.close();
        db.close();
    }

    public void markMessageRead(String messageId){
        SQLiteDatabase db = getWritableDatabase();
        String sql = "update chat_messages set unread_status=0 where message_id=" + messageId;

        // The id is passed as a bound argument instead of being spliced into the SQL text.
        sql = "update chat_messages set unread_status=0 where message_id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(messageId)});
        // As in markMessagesReadBySender, moving the cursor is what makes the UPDATE run.
        cursor.moveToFirst();
        cursor.close();
        db.close();
    }

    /**
     * Returns an empty list, not null, when the table is empty.
     */
    public List<ProfileMessage> getProfileMessages() {
        List<ProfileMessage> profileMessages = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + "profile_message";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ProfileMessage profileMessage = new ProfileMessage();
                // Columns are read by position, so indexes 0 to 4 depend on the order in the
                // CREATE statement: id, content, timestamp, profile views, is shown. Reordering
                // that statement would fill the wrong fields.
                profileMessage.setId(cursor.getString(0));
                profileMessage.setContent(cursor.getString(1));
                profileMessage.setTimestamp(cursor.getString(2));
                profileMessage.setProfile_views(cursor.getString(3));
                profileMessage.setIsShown(cursor.getString(4));


                profileMessages.add(profileMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return profileMessages;
    }

    /**
     * Returns the deleted_timestamp of the other user's summary row, or 0 when there is no row or
     * the read fails.
     */
    public long getDeletedTimeStamp(String current_user_id, String other_user_id,String user_key){


        long timeStamp=0;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("chat_list",
                    null,
                    "other_user_id=?",
                    new String[]{other_user_id},
                    null, null, null);
            if (cursor != null){
                if (cursor.moveToFirst()) {
                    // The cut-off comes from the first matching row; other_user_id is the primary
                    // key, so at most one row exists.
                    timeStamp = cursor.getLong(cursor.getColumnIndex("deleted_timestamp"));
                }
                cursor.close();
            }
            db.close();
        } catch(Exception ignored){
        }
        return timeStamp;
    }
    /**
     * Works in two steps: it reads the conversation's deleted_timestamp from chat_list, then
     * returns the messages with that conversation key that are newer than it, newest first. For
     * example, a cut-off of 1000 returns messages stamped 1001 and later; a message stamped
     * exactly 1000 is left out. If there is no summary row, the cut-off is 0.
     */
    public ArrayList<ChatMessage> getMessagesSinceDeletion(String currentUserId, String otherUserId, String user_key) {
        ArrayList<ChatMessage> mList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        long timeStamp=0;
        Cursor cursor = db.query("chat_list",
                null,
                "other_user_id=?",
                new String[]{otherUserId},
                null, null, null);
        if (cursor != null){
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getLong(cursor.getColumnIndex("deleted_timestamp"));
            }
            cursor.close();
        }

        try

        {
            // The cut-off is bound as a string, but SQLite applies the INTEGER affinity of the
            // timestamp column to it, so the comparison is numeric.
            cursor = db.query("chat_messages",
                    null,
                    "message_users=? AND timestamp>?",
                    new String[]{user_key,""+timeStamp},
                    null, null,"timestamp DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();

                    // unread_status is not copied into the model.
                    message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                    message.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                    message.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
                    message.setOtherUserId(cursor.getString(cursor.getColumnIndex("other_user_id")));
                    message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    message.setType(cursor.getString(cursor.getColumnIndex("message_type")));
                    message.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    message.setName(cursor.getString(cursor.getColumnIndex("user_name")));
                    message.setUserKey(cursor.getString(cursor.getColumnIndex("message_users")));
                    message.setImageurl(cursor.getString(cursor.getColumnIndex("image_url")));

                    mList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mList;
    }
    /**
     * Despite its name, senderId is the id whose messages are left out; it returns at most the 10
     * newest unread messages sent by anyone else.
     */
    public ArrayList<ChatMessage> getUnreadMessages(String senderId) {
        ArrayList<ChatMessage> mList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("select * from chat_messages where unread_status=1 AND sender_id != ? ORDER BY timestamp DESC limit 10", new String[]{senderId});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();

                    message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                    message.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                    message.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
                    message.setOtherUserId(cursor.getString(cursor.getColumnIndex("other_user_id")));
                    message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    message.setType(cursor.getString(cursor.getColumnIndex("message_type")));
                    message.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    message.setName(cursor.getString(cursor.getColumnIndex("user_name")));
                    message.setUserKey(cursor.getString(cursor.getColumnIndex("message_users")));
                    message.setImageurl(cursor.getString(cursor.getColumnIndex("image_url")));

                    mList.add(message);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e){
            e.printStackTrace();
        }

        return mList;
    }

    /**
     * Returns one ChatMessage per visible summary row, most recent first, with the other user's
     * name, type, picture and unread count filled in from chat_list.
     */
    public ArrayList<ChatMessage> getChatList(){
        ArrayList<ChatMessage> mList = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();

        try
        {
            // Rows whose is_deleted is "1" are hidden. A row whose is_deleted is NULL is also left
            // out, because NULL != '1' is not true in SQL, so an upsert carrying a null deleted
            // flag hides the conversation.
            Cursor cursor = db.query("chat_list", null,"is_deleted!=?",new String[]{"1"}, null, null, "timestamp DESC");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatMessage message = new ChatMessage();
                    message.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                    message.setSenderId(cursor.getString(cursor.getColumnIndex("sender_id")));
                    message.setReceiverId(cursor.getString(cursor.getColumnIndex("receiver_id")));
                    message.setOtherUserId(cursor.getString(cursor.getColumnIndex("other_user_id")));
                    message.setMessage(cursor.getString(cursor.getColumnIndex("message")));
                    message.setType(cursor.getString(cursor.getColumnIndex("message_type")));
                    message.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                    message.setName(cursor.getString(cursor.getColumnIndex("user_name")));
                    message.setOtherUserName(cursor.getString(cursor.getColumnIndex("other_user_name")));
                    message.setOtherUserType(cursor.getString(cursor.getColumnIndex("other_user_type")));
                    message.setProfilePic(cursor.getString(cursor.getColumnIndex("profile")));
                    message.setImageurl(cursor.getString(cursor.getColumnIndex("image_url")));
                    message.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
                    mList.add(message);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e){
            e.printStackTrace();
        }

        return mList;
    }

    /**
     * Newest first. Returns an empty list, never null, because queryNotifications always returns a
     * list.
     */
    public ArrayList<NotificationMessage> getNotifications(){
       ArrayList<NotificationMessage>items=queryNotifications("SELECT * FROM notifications order by timestamp DESC");



        return items;
    }
    /**
     * Inserts a batch in one transaction, so either every message is stored or none is. An empty
     * list returns before the database is opened.
     */
    public void insertNotifications(ArrayList<NotificationMessage>messages){


        if(messages.isEmpty()) {
            return;
        }



        try {

            SQLiteDatabase db = getWritableDatabase();

            // The five placeholders fill the columns by position, so they must follow the table's
            // column order: id, content, userstatus, messagestatus, timestamp.
            SQLiteStatement statement=db.compileStatement("INSERT INTO notifications VALUES (?,?,?,?,?);");

            db.beginTransaction();
            try {
                for (NotificationMessage msg:messages
                     ) {

                    // bindString rejects null, so every message in the batch needs non-null
                    // content and user_status. Otherwise the exception lands in the catch below
                    // and the whole batch is rolled back.
                    statement.clearBindings();
                    // The compiled statement is reused for each message; clearBindings drops the
                    // previous message's values first.
                    statement.bindLong(1,msg.getId());
                    statement.bindString(2,msg.getContent());
                    statement.bindString(3,msg.user_status);
                    statement.bindLong(4,msg.message_status);
                    statement.bindLong(5,msg.getTimeStamp());
                    statement.execute();

                }
                AppUtils.showToast(context,"succesfull");
                // Commits the batch only after every row has executed. If this line is not
                // reached, endTransaction in the finally block rolls the batch back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
            }
        } catch (Exception e){
         e.printStackTrace();
        }
    }

    /**
     * Changes only messagestatus, on every row with this id, since ids are not unique. Returns the
     * number of rows changed, which is 0 when the id is not present.
     */
    public int updateNotification(NotificationMessage message){


        SQLiteDatabase db=getWritableDatabase();

        ContentValues values=new ContentValues();
        values.put("messagestatus",message.message_status);

        int count=db.update("notifications",
                values,
                "id = '"+message.getId()+"'",
                null);
        db.close();



        return count;

    }

    /**
     * Overwrites all five columns of the row with this id and returns the number of rows changed,
     * so 0 means the message was never inserted.
     */
    public int updateProfileMessage(ProfileMessage profileMessage){

        SQLiteDatabase db=getWritableDatabase();


        ContentValues values=new ContentValues();
        values.put("profile_messageid",profileMessage.getId());
        values.put("profile_message_content",profileMessage.getContent());
        values.put("profile_message_time_stamp",profileMessage.getTimestamp());
        values.put("profile_message_profile_view",profileMessage.getProfile_views());
        values.put("profile_message_is_shown",profileMessage.getIsShown());



        int rowsAffected=0;


        rowsAffected=db.update("profile_message",
                values,
                "profile_messageid = ?",
                new String[]{ String.valueOf(profileMessage.getId()) });
        db.close();



        return rowsAffected;

    }
   /**
    * Expects the id to exist: the cursor is read without checking moveToFirst, and reading a
    * cursor that has no row throws CursorIndexOutOfBoundsException. Call profileMessageExists
    * first when you are not sure.
    */
   public ProfileMessage getProfileMessage(String profile_messageid) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("profile_message", new String[]{"profile_messageid",
                        "profile_message_content", "profile_message_time_stamp","profile_message_profile_view","profile_message_is_shown"}, "profile_messageid=?",
                new String[]{profile_messageid}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

       // The positions match the projection listed in the query, not the table order, so the two
       // lists have to change together.
       ProfileMessage profileMessage = new ProfileMessage(cursor.getString(0),
               cursor.getString(1), cursor.getString(2), cursor.getString(3),cursor.getString(4));
       cursor.close();
       db.close();
       return profileMessage;
   }

    /**
     * Returns the first row with this id, or null when there is none.
     */
    public NotificationMessage getNotification(long id){

        NotificationMessage notification=null;

        ArrayList<NotificationMessage>notifications=queryNotifications("SELECT * FROM notifications where id="+id);

        if(notifications.size()>0) notification=notifications.get(0);


        return notification;

    }


    /**
     * Runs any SQL that returns the five notification columns and reads them by name, so a SELECT
     * missing one of them makes getColumnIndex return -1 and the read throws. Any Throwable is
     * printed, and the rows read before it are still returned.
     */
    public ArrayList<NotificationMessage> queryNotifications(String sql){

        ArrayList<NotificationMessage>items=new ArrayList<>();

        SQLiteDatabase database=getReadableDatabase();

        try {
            Cursor dbcursor=database.rawQuery(sql,null);

            if(dbcursor != null)
            {
                if (dbcursor.moveToFirst()) {
                    do {
                        NotificationMessage notificationMessage=new NotificationMessage();
                        // The id is read as a long and the status as an int, matching the numeric
                        // values that the insert methods bind.
                        notificationMessage.setId(dbcursor.getLong(dbcursor.getColumnIndex("id")));
                        notificationMessage.setContent(dbcursor.getString(dbcursor.getColumnIndex("content")));
                        notificationMessage.user_status=dbcursor.getString(dbcursor.getColumnIndex("userstatus"));
                        notificationMessage.message_status=dbcursor.getInt(dbcursor.getColumnIndex("messagestatus"));
                        notificationMessage.setTimeStamp(dbcursor.getLong(dbcursor.getColumnIndex("timestamp")));

                        items.add(notificationMessage);
                    }
                    while (dbcursor.moveToNext());
                }

            }

        } catch(Throwable t){
            t.printStackTrace();
        }




        return items;
    }


    /**
     * Same pattern as queryNotifications: columns are looked up by name, and an error returns the
     * rows collected so far.
     */
    public ArrayList<CartModel> queryCarts(String sql){

        ArrayList<CartModel>items=new ArrayList<>();

        SQLiteDatabase database=getReadableDatabase();

        try {
            Cursor dbcursor=database.rawQuery(sql,null);

            if(dbcursor != null)
            {
                if (dbcursor.moveToFirst()) {
                    do {
                        CartModel cart=new CartModel();
                        // cartid is an INTEGER column read with getString, which gives its decimal
                        // text, for example "3".
                        cart.setCartid(dbcursor.getString(dbcursor.getColumnIndex("cartid")));
                        cart.setProductid(dbcursor.getString(dbcursor.getColumnIndex("productid")));

                        cart.setProduct_title(dbcursor.getString(dbcursor.getColumnIndex("product_title")));
                        cart.setImage(dbcursor.getString(dbcursor.getColumnIndex("image")));
                        cart.setQty(dbcursor.getString(dbcursor.getColumnIndex("qty")));
                        cart.setColor(dbcursor.getString(dbcursor.getColumnIndex("color")));
                        cart.setSize(dbcursor.getString(dbcursor.getColumnIndex("size")));
                        cart.setStock(dbcursor.getString(dbcursor.getColumnIndex("stock")));
                        cart.setRegular_price(dbcursor.getString(dbcursor.getColumnIndex("sar")));





                        items.add(cart);
                    }
                    while (dbcursor.moveToNext());
                }

            }

        } catch(Throwable t){
            t.printStackTrace();
        }




        return items;
    }


    /**
     * Maps address rows by column name; on any error it returns the rows read before the failure.
     */
    public ArrayList<AddressModel> queryAddresses(String sql){

        ArrayList<AddressModel>items=new ArrayList<>();

        SQLiteDatabase database=getReadableDatabase();

        try {
            Cursor dbcursor=database.rawQuery(sql,null);

            if(dbcursor != null)
            {
                if (dbcursor.moveToFirst()) {
                    do {
                        AddressModel address=new AddressModel();
                        address.setAddressid(dbcursor.getString(dbcursor.getColumnIndex("addressid")));
                        address.setFirst_name(dbcursor.getString(dbcursor.getColumnIndex("name")));
                        address.setAddressone(dbcursor.getString(dbcursor.getColumnIndex("addressone")));
                        address.setAddresstwo(dbcursor.getString(dbcursor.getColumnIndex("addresstwo")));
                        address.setCity(dbcursor.getString(dbcursor.getColumnIndex("city")));
                        address.setCountry(dbcursor.getString(dbcursor.getColumnIndex("country")));
                        address.setMobilenumber(dbcursor.getString(dbcursor.getColumnIndex("mobilenumber")));



                        items.add(address);
                    }
                    while (dbcursor.moveToNext());
                }

            }

        } catch(Throwable t){
            t.printStackTrace();
        }




        return items;
    }


    /**
     * Maps transaction rows by column name. The amounts come back as the stored strings, and the
     * INTEGER transactionid comes back as its decimal text.
     */
    public ArrayList<TransactionModel> queryTransactions(String sql){

        ArrayList<TransactionModel>items=new ArrayList<>();

        SQLiteDatabase database=getReadableDatabase();

        try {
            Cursor dbcursor=database.rawQuery(sql,null);

            if(dbcursor != null)
            {
                if (dbcursor.moveToFirst()) {
                    do {
                        TransactionModel transactionModel=new TransactionModel();
                        transactionModel.setTransaction_id(dbcursor.getString(dbcursor.getColumnIndex("transactionid")));
                        transactionModel.setTransaction_sub_total(dbcursor.getString(dbcursor.getColumnIndex("transactionsubtotal")));
                        transactionModel.setTransaction_discount(dbcursor.getString(dbcursor.getColumnIndex("transactiondiscount")));
                        transactionModel.setTransaction_shipping(dbcursor.getString(dbcursor.getColumnIndex("transactionshipping")));
                        transactionModel.setTransaction_vat(dbcursor.getString(dbcursor.getColumnIndex("transactionvat")));
                        transactionModel.setTransaction_total(dbcursor.getString(dbcursor.getColumnIndex("transactiontotal")));




                        items.add(transactionModel);
                    }
                    while (dbcursor.moveToNext());
                }

            }

        } catch(Throwable t){
            t.printStackTrace();
        }




        return items;
    }


}
