/*
 * Keeps accounts in a HashMap keyed by account name, so a put with a name already present replaces
 * the earlier account. getSortedList and toString read the same map, and lookup by user ID scans
 * every entry.
 */
package com.cytalia.icewall.smartotp.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class Accounts {
	public static final String CLASS_NAME = Accounts.class.getName();
	/**
	 * The key is the name at put time, so an account renamed afterwards stays under its old key.
	 */
	private final Map<String, Account> map = new HashMap<String, Account>();

	public int size() {
		return map.size();
	}

	public List<Account> getSortedList() {
		Collection<Account> cValues = map.values();
		ArrayList<Account> list = new ArrayList<Account>();
		list.addAll(cValues);
		// String.compareTo orders by UTF-16 code unit, so "Zeta" sorts before "alpha". A null
		// account name throws NullPointerException.
		Collections.sort(list, new Comparator<Account>() {
			@Override
            public int compare(Account pAccount1, Account pAccount2) {
				return pAccount1.getAccountName().compareTo(pAccount2.getAccountName());
			}
		});
		return list;
	}

	public void put(Account pAccount) {
		map.put(pAccount.getAccountName(), pAccount);
	}

	public boolean containsKey(String pAccountName) {
		return map.containsKey(pAccountName);
	}

	// 一致するIDのものを返す.一致するものがなければnull
	public Account getAccountByUserid(String pUserid) {
		// HashMap order is unspecified, so when several accounts share a user ID any one of them
		// may be returned. A null ID matches an account whose user ID is null.
		for (Map.Entry<String, Account> cEntry : map.entrySet()) {
			Account cAccount = cEntry.getValue();
			if (StringUtils.equals(pUserid, cAccount.getUserid())) {
				return cAccount;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuffer row = new StringBuffer();
		for (Map.Entry<String, Account> cEntry : map.entrySet()) {
			Account cAccount = cEntry.getValue();
			if (row.length() == 0) {
				row.append(cAccount.toString());
			} else {
				row.append(',');
				row.append(cAccount.toString());
			}
		}
		return row.toString();
	}

}
