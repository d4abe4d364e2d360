/*
 * Names three positions a point can take: Start, Middle or End.
 */
package com.belbefen.onetrack.enums;

public enum PointPlace {
    Start,
    Middle,
    End;
}
