/*
 * Lazily created singleton over the "user" preferences. It holds the user as JSON next to the
 * money, giveMoney and expDate entries. logout clears the whole file, so the balances go with the
 * user.
 */
package com.zalvalia.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zalvalia.MApplication;
import com.zalvalia.entities.User;

/**
 * The logged-in user and the balance. With nobody stored, getUser() is a User with id 0 and an
 * empty phone.
 */
public class UserLocal {

	private static UserLocal instance;

	public static synchronized UserLocal getInstance() {
		if (instance == null) {
			instance = new UserLocal();
		}
		return instance;
	}

	private SharedPreferences prefs() {
		return MApplication.getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	public synchronized User getUser() {
		String json = prefs().getString("user", null);
		// Each call builds a new object. Changes to it are not saved until it is passed to login.
		return json == null ? new User() : new Gson().fromJson(json, User.class);
	}

	public synchronized void login(User user) {
		prefs().edit().putString("user", new Gson().toJson(user)).apply();
	}

	public synchronized void logout() {
		// clear() removes every key in the file, including money, giveMoney and expDate.
		prefs().edit().clear().apply();
	}

	public synchronized void setNickname(String nickname) {
		// Read, change and write happen under one lock. With no stored user, this saves a new User
		// with id 0 that carries only the nickname.
		User user = getUser();
		user.setNickname(nickname);
		login(user);
	}

	public synchronized void setHeadportraitUrl(String url) {
		// Same read, change and write as setNickname, for the portrait URL.
		User user = getUser();
		user.setHeadportraitUrl(url);
		login(user);
	}

	public int getMoneyTotal() {
		// Defaults to 0 when no balance is stored; the same holds for giveMoney.
		return prefs().getInt("money", 0);
	}

	public void setMoneyTotal(int money) {
		prefs().edit().putInt("money", money).apply();
	}

	public int getGiveMoneyTotal() {
		return prefs().getInt("giveMoney", 0);
	}

	public void setGiveMoneyTotal(int giveMoney) {
		prefs().edit().putInt("giveMoney", giveMoney).apply();
	}

	public String getExpDate() {
		// Defaults to "" when no date is stored.
		return prefs().getString("expDate", "");
	}

	public void setExpDate(String expDate) {
		prefs().edit().putString("expDate", expDate).apply();
	}
}
