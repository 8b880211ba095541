package demo;

/**
 * Example program, checked by specs/demo/Account.spec: two of its calls break a condition.
 */
public class Account
{
    private int balance;

    public void deposit(int amount) {
        balance += amount;
    }

    public int withdraw(int amount) {
        balance -= amount;
        return balance;
    }

    public static void main(String[] args) {
        Account account = new Account();
        account.deposit(100);
        account.deposit(-5);
        System.out.println("Balance: " + account.withdraw(30));
        System.out.println("Balance: " + account.withdraw(200));
    }
}
