/*
 * Names four warnings: PackageTooShort, PackageExists, NoDataFound and NoConnection.
 */
package com.belbefen.onetrack.enums;

public enum WarningMessage {
    PackageTooShort,
    PackageExists,
    NoDataFound,
    NoConnection;
}
