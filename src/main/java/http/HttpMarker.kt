package http

import marker.ApiMarker

/**
 * The API module's marker, resolvable both as HttpMarker and as ApiMarker.
 */
class HttpMarker : ApiMarker
