/*
 * Empty abstract base type that the API response classes extend, giving them one common supertype
 * with no shared state.
 */
package com.brisalor.api.Response;

public abstract class AbstractResponse {

}
