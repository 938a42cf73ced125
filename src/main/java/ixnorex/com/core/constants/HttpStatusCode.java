/*
 * Names the standard HTTP status codes as int fields, grouped by their leading digit, so a
 * response code can be compared against a name instead of a bare number.
 */
package ixnorex.com.core.constants;

public class HttpStatusCode
    {
        /**
         * 1xx codes are interim replies sent before the final response.
         */
        public static int Continue = 100;

        public static int SwitchingProtocols = 101;

        /**
         * 2xx codes mean the request succeeded; 204 and 205 carry no body.
         */
        public static int OK = 200;

        public static int Created = 201;

        public static int Accepted = 202;

        public static int NonAuthoritativeInformation = 203;

        public static int NoContent = 204;

        public static int ResetContent = 205;

        public static int PartialContent = 206;

        /**
         * 3xx codes send the client elsewhere, usually through a Location header; 304 tells it
         * that its cached copy is still current.
         */
        public static int MultipleChoices = 300;

        public static int MovedPermanently = 301;

        public static int Found = 302;

        public static int SeeOther = 303;

        public static int NotModified = 304;

        public static int UseProxy = 305;

        /**
         * 306 is reserved and no longer sent.
         */
        public static int Unused = 306;

        public static int TemporaryRedirect = 307;

        /**
         * 4xx codes place the fault on the request; 401 asks for authentication, while 403 refuses
         * regardless of credentials.
         */
        public static int BadRequest = 400;

        public static int Unauthorized = 401;

        public static int PaymentRequired = 402;

        public static int Forbidden = 403;

        public static int NotFound = 404;

        public static int MethodNotAllowed = 405;

        public static int NotAcceptable = 406;

        public static int ProxyAuthenticationRequired = 407;

        public static int RequestTimeout = 408;

        public static int Conflict = 409;

        public static int Gone = 410;

        public static int LengthRequired = 411;

        public static int PreconditionFailed = 412;

        public static int RequestEntityTooLarge = 413;

        public static int RequestURITooLong = 414;

        public static int UnsupportedMediaType = 415;

        public static int RequestedRangeNotSatisfiable = 416;

        public static int ExpectationFailed = 417;

        /**
         * 5xx codes mean the server failed to handle a request that may itself be valid.
         */
        public static int InternalServerError = 500;

        public static int NotImplemented = 501;

        public static int BadGateway = 502;

        public static int ServiceUnavailable = 503;

        public static int GatewayTimeout = 504;

        public static int HTTPVersionNotSupported = 505;
    }
