package com.norsaria.jo3an

import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale

/**
 * The app's start here: Robolectric hosts it as a phone would, against the backend stand-in. After
 * launch it reads commands from standard input, one a line, and after each prints the visible texts
 * and saves a screenshot under target/screens/:
 *   tap <id> | tapText <text> | type <id> <text> | scroll <id> | back | wait <ms> | order <status> | quit
 * "order" plays the restaurant's part: it moves the signed-in user's latest order to that status.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = [KadikoyGeocoder::class, ShadowEndingReveal::class])
class AppStart {

    @Test
    fun run() {
        val phone = Phone().start()
        var step = 0
        fun show(what: String) {
            val shot = phone.activity?.let { phone.screenshot(File(String.format(Locale.ROOT, "target/screens/%03d.png", step++))) }
            println("== $what: ${phone.activity?.javaClass?.simpleName ?: "the app is closed"} (${shot ?: "no screen"})")
            phone.texts().forEach { println("  $it") }
        }
        show("start")
        for (line in generateSequence { readLine() }) {
            val words = line.trim().split(" ", limit = 3)
            try {
                when (words[0]) {
                    "tap" -> phone.tap(words[1])
                    "tapText" -> phone.tapText(line.trim().substringAfter(" "))
                    "type" -> phone.type(words[1], words.getOrElse(2) { "" })
                    "scroll" -> phone.scroll(words[1])
                    "back" -> phone.back()
                    "wait" -> phone.settle(words.getOrElse(1) { "1500" }.toLong())
                    "order" -> {
                        val latest = ApiService.create().orders(BaseApi.url + "v2/orders?page=1").blockingFirst().data?.orders?.firstOrNull()
                        phone.backend.setOrderStatus(latest?.id ?: throw NoSuchElementException("no order"), words[1])
                        phone.settle()
                    }
                    "quit" -> break
                    "" -> continue
                    else -> { println("unknown command: $line"); continue }
                }
            } catch (e: Exception) {
                println("failed: $e")
            }
            show(line.trim())
        }
        phone.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
