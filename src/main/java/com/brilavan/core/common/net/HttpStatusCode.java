/*
 * Names HTTP status codes as int constants grouped by class from 1xx to 5xx, with a few aliases
 * and stragglers appended at the end.
 */
package com.brilavan.core.common.net;

/**
 * Http状态码
 */
public final class HttpStatusCode {

    /**
     * continue is a Java keyword, so this constant needs the suffix.
     */
    public static final int continue_http = 100;                       //1xx:临时响应

	public static final int ok = 200;                                  //2xx:成功
	public static final int created = 201;                             //2xx:成功
    public static final int accepted = 202;                            //2xx:成功
    public static final int non_authoritative_information = 203;       //2xx:成功
    public static final int no_content = 204;                          //2xx:成功
    public static final int reset_content = 205;                       //2xx:成功
    public static final int partial_content = 206;                     //2xx:成功

    public static final int multiple_choices = 300;                    //3xx:重定向
	public static final int moved_permanently = 301;                   //3xx:重定向
	public static final int moved_temporarily = 302;                   //3xx:重定向
    /**
     * Same value as moved_temporarily, so both names match a received 302.
     */
    public static final int found = 302;                               //3xx:重定向
    public static final int see_other = 303;                           //3xx:重定向
    public static final int not_modified = 304;                        //3xx:重定向
    public static final int use_proxy = 305;                           //3xx:重定向
    public static final int temporary_redirect = 307;                  //3xx:重定向

    public static final int bad_request = 400;                         //4xx:客户端错误
    public static final int unauthorized = 401;                        //4xx:客户端错误
    public static final int payment_required = 402;                   //4xx:客户端错误
    public static final int forbidden = 403;                          //4xx:客户端错误
    public static final int not_found = 404;                          //4xx:客户端错误
    public static final int method_not_allowed = 405;                 //4xx:客户端错误
    public static final int not_acceptable = 406;                     //4xx:客户端错误
    public static final int proxy_authentication_required = 407;      //4xx:客户端错误
    public static final int request_timeout = 408;                    //4xx:客户端错误
    public static final int conflict = 409;                           //4xx:客户端错误
    public static final int gone = 410;                               //4xx:客户端错误
    public static final int length_required = 411;                    //4xx:客户端错误
    public static final int precondition_failed = 412;                //4xx:客户端错误
    public static final int request_entity_too_large = 413;           //4xx:客户端错误
    public static final int request_uri_too_large = 414;              //4xx:客户端错误
    public static final int unsupported_media_type = 415;             //4xx:客户端错误
    public static final int requested_range_not_satisfiable = 416;    //4xx:客户端错误
    public static final int expectation_failed = 417;                 //4xx:客户端错误
    public static final int precondition_required = 428;              //4xx:客户端错误
    public static final int too_many_requests = 429;                  //4xx:客户端错误
    public static final int request_header_fields_too_large = 431;    //4xx:客户端错误

    /**
     * Also the starting code of every new HttpResponse, so HttpClient reports a request that
     * failed locally with this value.
     */
    public static final int internal_server_error = 500;              //5xx:服务器错误
    public static final int not_implemented = 501;                    //5xx:服务器错误
    public static final int bad_gateway = 502;                        //5xx:服务器错误
    public static final int service_unavailable = 503;                //5xx:服务器错误
    public static final int gateway_timeout = 504;                    //5xx:服务器错误
    public static final int http_version_not_supported = 505;         //5xx:服务器错误
    public static final int space_unavailable = 507;                  //5xx:服务器错误
    /**
     * Equal to method_not_allowed (405), though it sits among the 5xx codes, and
     * unsatisfiable_range below equals requested_range_not_satisfiable (416). A switch cannot use
     * both names of such a pair as case labels, since duplicate case values do not compile.
     */
    public static final int not_supported = 405;                      //4xx:客户端错误
    public static final int unsatisfiable_range = 416;                //4xx:客户端错误
    /**
     * A 1xx code that belongs with continue_http despite its place after the 5xx group.
     */
    public static final int switching_protocols = 101;                //1xx:临时响应
    public static final int network_authentication_required = 511;   //5xx:服务器错误

}
