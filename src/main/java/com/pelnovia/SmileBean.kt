package com.pelnovia

/**
 * One row of SmileAdapter.
 */
class SmileBean(var content: String? = null)
