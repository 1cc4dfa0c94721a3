package com.selrimex.utils;

/**
 * The client environment a login request may carry (ApiLogin sends the field "clientEnv"). The
 * app sends none: ApiLogin passes null, so Gson leaves the field out of the request.
 */
public class Env {
}
