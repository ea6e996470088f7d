package com.obsarel.connect2guru.adapter;

/**
 * Only named as the type of a field in DetailGuru.CallDialog, which lists the numbers itself.
 */
public class ContactListAdapter {
}
