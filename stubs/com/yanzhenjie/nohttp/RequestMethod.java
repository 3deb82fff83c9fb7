// Stand-in for NoHttp's RequestMethod: the HTTP methods the app uses. GET sends the parameters in
// the query, POST as a form body.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET,
    POST
}
