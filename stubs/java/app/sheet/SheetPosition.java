// Stand-in for the bug-report/survey SDK's survey sheet position, known only under the renamed name app.sheet.SheetPosition.
package app.sheet;

public enum SheetPosition {
    PRIMARY, SECONDARY
}
