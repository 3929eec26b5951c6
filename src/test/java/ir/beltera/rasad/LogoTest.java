package ir.beltera.rasad;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {
    private final Phone phone = new Phone(System.out);

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void firstStartOpensRegister() {
        phone.start();
        Register register = phone.waitFor(Register.class, 15);
        assertEquals(10, register.getIntent().getIntExtra("type", 0));
    }
}
