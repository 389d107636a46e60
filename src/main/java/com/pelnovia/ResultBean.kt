package com.pelnovia

/** Payload of ApiResponse.result; the server's fields are read by no caller. */
class ResultBean

/** Payload of ApiResult.result; the server's fields are read by no caller. */
class Result

/** Payload of ListResult.result; the server's fields are read by no caller. */
class ResultListBean
