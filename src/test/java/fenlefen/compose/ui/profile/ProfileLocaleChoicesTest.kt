package fenlefen.compose.ui.profile

import org.junit.Assert.assertEquals
import org.junit.Test

class ProfileLocaleChoicesTest {
    @Test
    fun regionFieldListsCountriesByConsoleId() {
        val country = COUNTRY!!
        val byId = country.options.associate { it.value to it.label }
        assertEquals("United States", byId[country.default])
        assertEquals("Japan", byId["53"])
        assertEquals("South Africa", byId["109"])
    }
}
