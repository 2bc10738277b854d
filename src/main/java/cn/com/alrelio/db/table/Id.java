/*
 * Id extends Property and adds no members, so it behaves exactly as Property.
 */
package cn.com.alrelio.db.table;

public class Id extends Property {}
