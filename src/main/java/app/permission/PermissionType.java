/*
 * Lists ten permission kinds as plain constants with no fields, values or behavior.
 */
package app.permission;

public enum PermissionType{

    Camera,

    PhotoAlbum,

    Location,

    CoarseLocation,

    Notification,

    Bluetooth,

    ReadPhoneState,

    WriteExternalStorage,

    ReadExternalStorage,

    RecordAudio;

    PermissionType() {
    }
}
