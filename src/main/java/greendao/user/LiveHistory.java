/*
 * Holds one LIVE_HISTORY row as a mutable object that LiveHistoryDao fills from cursors and binds
 * into statements. id is a nullable Long that stays null until an insert sets it, roomId and
 * channelId are primitive ints that default to 0 and sit in NOT NULL columns, and the text fields
 * may be null.
 */
package greendao.user;

/**
 * Entity mapped to table "LIVE_HISTORY" (greenDAO 2.1 schema of the user database).
 */
public class LiveHistory {

    private Long id;
    private String roomName;
    private int roomId;
    private int channelId;
    private String name;
    private String time;

    public LiveHistory() {
    }

    public LiveHistory(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the table's column order, which is how readEntity passes cursor values.
     */
    public LiveHistory(Long id, String roomName, int roomId, int channelId, String name, String time) {
        this.id = id;
        this.roomName = roomName;
        this.roomId = roomId;
        this.channelId = channelId;
        this.name = name;
        this.time = time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
