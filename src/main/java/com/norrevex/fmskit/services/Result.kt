package com.norrevex.fmskit.services

/**
 * An FMS answer: on failure [data] is the error message.
 */
class Result(val success: Boolean, val data: Any?)
