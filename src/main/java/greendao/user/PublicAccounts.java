/*
 * Holds one row of the PUBLIC_ACCOUNTS table as a mutable object filled and read by
 * PublicAccountsDao. Every field is boxed, so null stands for a NULL column, and the four-argument
 * constructor follows the DAO's column order.
 */
package greendao.user;

/**
 * Entity mapped to table "PUBLIC_ACCOUNTS" (greenDAO 2.1 schema of the user database).
 */
public class PublicAccounts {

    /**
     * Stays null until the DAO writes back the row id after an insert.
     */
    private Long id;
    private Long accountId;
    private String name;
    private Integer unreadCount;

    public PublicAccounts() {
    }

    public PublicAccounts(Long id) {
        this.id = id;
    }

    public PublicAccounts(Long id, Long accountId, String name, Integer unreadCount) {
        this.id = id;
        this.accountId = accountId;
        this.name = name;
        this.unreadCount = unreadCount;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }
}
