/*
 * Two import outcomes: the material was created, or it already existed.
 */
package com.solsadex.ihm.material;

public enum ResponseType {
    CREATION, ALREADY_EXISTS
}
