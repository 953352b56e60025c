/*
 * Loads stored user records from the local database held in MainActivity.db_local and keeps them
 * as a list of UserInfo values.
 */
package com.zenrivel.goyemen.util;

import android.content.Context;
import android.database.Cursor;

import com.zenrivel.goyemen.activity.MainActivity;

import java.util.ArrayList;

public class UserInfo {
    public long id;
    public String name, type, mobile, address;
    public ArrayList<UserInfo> users = new ArrayList<>();

    public UserInfo(Context context) {

        // Columns are read by fixed index (17 id, 9 name, 4 type, 5 mobile, 10 address), so the
        // table's column order must not change. With several rows, this object's own fields end up
        // holding the last row's values. An empty cursor leaves the list empty.
        Cursor c = MainActivity.db_local.get_data();
        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                id = c.getLong(17);
                name = c.getString(9);
                type = c.getString(4);
                mobile = c.getString(5);
                address = c.getString(10);
                users.add(new UserInfo(id, name, type, mobile, address));
                setUsers(users);
            }
        }
    }

    public ArrayList<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<UserInfo> users) {
        this.users = users;
    }

    public UserInfo(long id, String name, String type, String mobile, String address) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.mobile = mobile;
        this.address = address;
    }
}
