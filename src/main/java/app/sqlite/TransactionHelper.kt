/*
 * Extension functions on SupportSQLiteDatabase. execSQL always throws
 * UnsupportedOperationException and isInTransaction always returns false. The two begin functions
 * call the database's own member methods of the same name.
 */
package app.sqlite

import android.database.sqlite.SQLiteTransactionListener
import androidx.sqlite.db.SupportSQLiteDatabase

fun SupportSQLiteDatabase.execSQL(sql: String, bindArgs: Array<Any?>) {
    throw UnsupportedOperationException()
}

fun SupportSQLiteDatabase.isInTransaction(): Boolean {
    return false
}

fun SupportSQLiteDatabase.beginTransaction() {
    beginTransaction()
}

fun SupportSQLiteDatabase.beginTransactionWithListener(transactionListener: SQLiteTransactionListener) {
    beginTransactionWithListener(transactionListener)
}
