// Stand-in for Zoho SalesIQ's InvalidVisitorIDException (com.zoho.livechat.android.exception): a vendor's support chat that cannot be reached here.
package com.zoho.livechat.android.exception

class InvalidVisitorIDException(message: String?) : Exception(message)
