/*
 * Login states; only Authorized permits cloud loads and counts.
 */
package com.garviria.renrenex.telveren.domain

enum class LoginState {
    Unauthorized,
    Authorized,
    EmailUnverified
}
