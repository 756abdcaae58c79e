/*
 * Reports an API error as an IOException, so IOException handlers also catch it.
 */
package net.belrevo.qualitytouch.data.api

import java.io.IOException

class ApiException(message: String) : IOException(message)
