/*
 * Stand-in for the TakNet web service (the real one can't be had here): a small HTTP server on this
 * machine serving every endpoint of data/api/TakNetApi.kt from memory. Users with PBKDF2-hashed
 * passwords, sign-up and reset codes (written to its log, also readable at GET /stub/log), bearer
 * tokens, rooms with members, invites and external devices whose WireGuard configs carry real
 * Curve25519 keys, gift codes from the file named by -Dtaknet.giftCodes, else stubs/gift-codes.txt (lines "CODE TIER DAYS
 * MINUTES", single use), closed-room notices, and Google sign-in that accepts only ID tokens minted
 * by GoogleSignInStandIn. POST /stub/live {team_id, name, publisher} stands in for a camera or drone
 * publishing to an open room; /me then lists that stream for the room's members. Checkout answers
 * with a page of its own that never marks a pass paid.
 * Start: TakNetServer.start(port), or its main with the port as argument.
 */
package standin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.wireguard.crypto.KeyPair
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class TakNetServer private constructor(private val port: Int) {
    private class Fail(val code: Int, message: String) : Exception(message)

    private class User(
        val id: String, val email: String, var name: String, var hash: String?,
        var tier: String = "free", var periodEnd: Instant? = null, var minutes: Int = 0,
        var lastClosed: Map<String, Any?>? = null,
    )
    private class Pending(val email: String, val name: String, val hash: String, var code: String)
    private class Member(val id: String, val user: User, val callsign: String, val ip: String, val role: String, var publicKey: String)
    private class Device(val id: String, val label: String, val ip: String)
    private class Team(
        val id: String, val name: String, val octet: Int, val invite: String, val edgeKey: String,
        val psk: String, val owner: User, val created: Instant, var open: Boolean = true,
        val members: MutableList<Member> = mutableListOf(), val devices: MutableList<Device> = mutableListOf(),
        val streams: MutableList<Map<String, Any?>> = mutableListOf(),
    )

    private val gson = Gson()
    private val random = SecureRandom()
    private val users = mutableMapOf<String, User>()
    private val pending = mutableMapOf<String, Pending>()
    private val resets = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, User>()
    private val teams = mutableListOf<Team>()
    private val usedGifts = mutableSetOf<String>()
    private val logLines = mutableListOf<String>()
    private var nextOctet = 10
    private val edge = System.getProperty("taknet.edge", "localhost:51820")

    private fun log(line: String) = synchronized(logLines) { logLines += line; println("[taknet-stub] $line") }

    private fun code() = (100000 + random.nextInt(900000)).toString()
    private fun secret(bytes: Int = 24) = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(bytes).also(random::nextBytes))

    private fun hash(password: String, salt: ByteArray = ByteArray(16).also(random::nextBytes)): String {
        val spec = PBEKeySpec(password.toCharArray(), salt, 10_000, 256)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
        return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key)
    }

    private fun matches(password: String, stored: String?): Boolean =
        stored != null && hash(password, Base64.getDecoder().decode(stored.substringBefore(':'))) == stored

    private fun checkPassword(password: String) {
        if (password.length !in 12..72) throw Fail(400, "password must be 12-72 characters")
    }

    private fun session(user: User): Map<String, Any?> {
        val token = secret()
        tokens[token] = user
        return mapOf("token" to token, "user" to mapOf("id" to user.id, "email" to user.email, "display_name" to user.name, "preferred_lang" to "en"))
    }

    private fun limits(user: User): Pair<Int, Int> = when (user.tier) {
        "section" -> 8 to 4
        "platoon" -> 30 to 10
        "company" -> 120 to 30
        else -> 4 to 1
    }

    private fun activeTeam(user: User) = teams.firstOrNull { t -> t.open && t.members.any { it.user === user } }

    private fun config(team: Team, ip: String, privateKey: String? = null) = buildString {
        append("[Interface]\n")
        privateKey?.let { append("PrivateKey = $it\n") }
        append("Address = $ip/24\nMTU = 1380\n\n[Peer]\nPublicKey = ${team.edgeKey}\nEndpoint = $edge\n")
        append("AllowedIPs = 10.100.${team.octet}.0/24\nPersistentKeepalive = 25\n")
    }

    private fun teamView(team: Team, user: User): Map<String, Any?> {
        val me = team.members.first { it.user === user }
        return mapOf(
            "team_id" to team.id, "name" to team.name, "subnet_octet" to team.octet,
            "invite_token" to team.invite.takeIf { me.role == "owner" }, "edge_public_key" to team.edgeKey,
            "edge_endpoint" to edge, "assigned_ip" to me.ip, "allowed_ips" to "10.100.${team.octet}.0/24",
            "wireguard_config" to config(team, me.ip), "status" to "active",
            "expires_at" to team.created.plusSeconds(6 * 3600L).toString(), "room_ttl_hours" to 6, "role" to me.role,
            "lora_channel_name" to team.name.take(11), "lora_psk_base64" to team.psk,
            "members" to team.members.map {
                mapOf("id" to it.id, "user_id" to it.user.id, "callsign" to it.callsign, "assigned_ip" to it.ip, "role" to it.role)
            },
            "external_devices" to team.devices.map { mapOf("id" to it.id, "label" to it.label, "assigned_ip" to it.ip) },
        )
    }

    private fun teamResult(team: Team, user: User, member: Member) = mapOf(
        "team" to teamView(team, user),
        "qr_payload" to mapOf("v" to 1, "t" to team.id, "k" to team.invite, "n" to team.name),
        "meshtastic" to mapOf("channel_name" to team.name.take(11), "psk_base64" to team.psk),
        "member_id" to member.id,
    )

    private fun me(user: User): Map<String, Any?> {
        val (members, devices) = limits(user)
        val left = user.periodEnd?.let { (it.epochSecond - Instant.now().epochSecond).coerceAtLeast(0) } ?: 0
        val team = activeTeam(user)
        return mapOf(
            "id" to user.id, "email" to user.email, "display_name" to user.name, "preferred_lang" to "en",
            "has_password" to (user.hash != null), "plan_tier" to user.tier, "max_team_members" to members,
            "room_ttl_hours" to 6, "max_external_devices" to devices, "video_minutes_balance" to user.minutes,
            "current_period_end" to user.periodEnd?.toString(), "seconds_remaining" to left,
            "active_team" to team?.let { teamView(it, user) }, "last_closed_team" to user.lastClosed,
            "live_streams" to team?.streams.orEmpty(),
        )
    }

    /** Stands in for a camera or drone publishing the stream [body] names to an open room's media server. */
    private fun publish(body: JsonObject): Map<String, Any?> {
        val team = openTeam(body["team_id"].asString)
        val name = body["name"].asString
        val path = team.id.replace("-", "") + "/" + name
        val host = "10.100.${team.octet}.1"
        val urls = mapOf(
            "rtmp" to "rtmp://$host:1935/$path", "rtsp" to "rtsp://$host:8554/$path",
            "srt" to "srt://$host:8890?streamid=publish:$path", "webrtc" to "http://$host:8889/$path/whip",
        )
        val stream = mapOf("path" to path, "name" to name, "publisher" to body["publisher"]?.asString.orEmpty(), "urls" to urls)
        team.streams.removeAll { it["path"] == path }
        team.streams += stream
        log("stream $path live from ${stream["publisher"]}")
        return stream
    }

    private fun device(team: Team, id: String, label: String, ip: String): Map<String, Any?> {
        val pair = KeyPair()
        val config = config(team, ip, pair.privateKey.toBase64())
        return mapOf("id" to id, "label" to label, "assigned_ip" to ip, "wireguard_config" to config, "qr_payload" to config)
    }

    private fun openTeam(id: String): Team = teams.firstOrNull { it.id == id && it.open } ?: throw Fail(404, "room not found")

    private fun ownedTeam(user: User, id: String): Team {
        val team = openTeam(id)
        if (team.owner !== user) throw Fail(403, "only the room owner can do this")
        return team
    }

    private fun route(method: String, path: String, body: JsonObject, user: () -> User): Any? {
        fun s(name: String) = body.get(name)?.takeIf { !it.isJsonNull }?.asString.orEmpty()
        val parts = path.trim('/').split('/').drop(2)
        return when ("$method ${parts.joinToString("/")}") {
            "POST auth/register" -> {
                val email = s("email").trim().lowercase()
                checkPassword(s("password"))
                if (email in users) throw Fail(409, "an account with this email already exists")
                val entry = Pending(email, s("display_name"), hash(s("password")), code())
                pending[email] = entry
                log("signup code for $email: ${entry.code}")
                mapOf("status" to "pending", "expires_in_seconds" to 600)
            }
            "POST auth/register/resend" -> {
                val entry = pending[s("email").trim().lowercase()] ?: throw Fail(404, "no pending sign-up")
                entry.code = code()
                log("signup code for ${entry.email}: ${entry.code}")
                mapOf("status" to "pending", "expires_in_seconds" to 600)
            }
            "POST auth/register/verify" -> {
                val email = s("email").trim().lowercase()
                val entry = pending[email] ?: throw Fail(409, "no pending sign-up")
                if (entry.code != s("code")) throw Fail(400, "invalid or expired code")
                pending.remove(email)
                session(User(UUID.randomUUID().toString(), email, entry.name, entry.hash).also { users[email] = it })
            }
            "POST auth/login" -> {
                val found = users[s("email").trim().lowercase()]
                if (found != null && found.hash == null) throw Fail(409, "this account signs in with Google")
                if (found == null || !matches(s("password"), found.hash)) throw Fail(401, "invalid email or password")
                session(found)
            }
            "POST auth/google" -> {
                // The token's audience claim is never compared with a client id here, unlike
                // Google's ID token verification, which rejects a token issued to a different
                // client.
                val claims = GoogleSignInStandIn.verify(s("id_token")) ?: throw Fail(401, "invalid Google ID token")
                val email = claims.getValue("email").lowercase()
                val found = users.getOrPut(email) {
                    User(UUID.randomUUID().toString(), email, s("callsign").ifBlank { claims["name"] ?: email }, null)
                }
                session(found)
            }
            "POST auth/password/forgot" -> {
                val email = s("email").trim().lowercase()
                if (email in users) code().also { resets[email] = it; log("reset code for $email: $it") }
                null
            }
            "POST auth/password/reset" -> {
                val email = s("email").trim().lowercase()
                if (resets[email] == null || resets[email] != s("code")) throw Fail(400, "invalid or expired code")
                checkPassword(s("new_password"))
                resets.remove(email)
                val found = users.getValue(email).also { it.hash = hash(s("new_password")) }
                tokens.values.removeAll { it === found }
                session(found)
            }
            "POST me/password" -> {
                val current = user()
                if (current.hash != null && !matches(s("current_password"), current.hash)) throw Fail(401, "current password is incorrect")
                checkPassword(s("new_password"))
                current.hash = hash(s("new_password"))
                tokens.values.removeAll { it === current }
                session(current)
            }
            "GET me" -> me(user())
            "POST billing/redeem-code" -> {
                val current = user()
                val code = s("code").trim().uppercase()
                val line = File(System.getProperty("taknet.giftCodes", "stubs/gift-codes.txt"))?.takeIf { it.exists() }?.readLines()
                    ?.map { it.trim().split(Regex("\\s+")) }?.firstOrNull { it.size == 4 && it[0].uppercase() == code }
                if (line == null || !usedGifts.add(code)) throw Fail(404, "gift code not found or already used")
                val days = line[2].toInt()
                if (days > 0) {
                    current.tier = line[1]
                    current.periodEnd = maxOf(current.periodEnd ?: Instant.now(), Instant.now()).plusSeconds(days * 86400L)
                }
                current.minutes += line[3].toInt()
                mapOf("plan_tier" to current.tier, "pass_days" to days, "video_minutes_added" to line[3].toInt(),
                    "current_period_end" to current.periodEnd?.toString())
            }
            "POST billing/stripe/checkout" -> {
                user()
                mapOf("checkout_url" to "http://localhost:$port/checkout/${s("sku")}")
            }
            "POST billing/google-play/verify" -> throw Fail(402, "purchase not verified")
            "POST teams" -> {
                val current = user()
                if (activeTeam(current) != null) throw Fail(409, "you are already in an active room")
                val team = Team(UUID.randomUUID().toString(), s("name").trim(), nextOctet++, ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }, KeyPair().publicKey.toBase64(),
                    Base64.getEncoder().encodeToString(ByteArray(32).also(random::nextBytes)), current, Instant.now())
                val member = Member(UUID.randomUUID().toString(), current, s("callsign"), "10.100.${team.octet}.2", "owner", s("wg_public_key"))
                team.members += member
                teams += team
                teamResult(team, current, member)
            }
            "POST teams/join" -> {
                val current = user()
                val team = teams.firstOrNull { it.id == s("team_id") && it.open && it.invite == s("invite_token") }
                    ?: throw Fail(404, "invite not found or expired")
                if (activeTeam(current) != null) throw Fail(409, "you are already in an active room")
                if (team.members.size >= limits(team.owner).first) throw Fail(409, "room member limit reached")
                val ip = "10.100.${team.octet}.${team.members.maxOf { it.ip.substringAfterLast('.').toInt() } + 1}"
                val member = Member(UUID.randomUUID().toString(), current, s("callsign"), ip, "member", s("wg_public_key"))
                team.members += member
                teamResult(team, current, member)
            }
            else -> teamRoute(method, parts, body, user)
        }
    }

    private fun teamRoute(method: String, parts: List<String>, body: JsonObject, user: () -> User): Any? {
        if (parts.size < 2 || parts[0] != "teams") throw Fail(404, "not found")
        val current = user()
        val rest = parts.drop(2).joinToString("/")
        return when {
            method == "DELETE" && rest.isEmpty() -> {
                val team = ownedTeam(current, parts[1])
                team.open = false
                team.members.forEach {
                    it.user.lastClosed = mapOf("team_id" to team.id, "name" to team.name, "closed_reason" to "owner_closed",
                        "closed_at" to Instant.now().toString(), "role" to it.role)
                }
                null
            }
            method == "DELETE" && parts.size == 4 && parts[2] == "members" -> {
                val team = openTeam(parts[1])
                val member = team.members.firstOrNull { it.id == parts[3] } ?: throw Fail(404, "member not found")
                if (member.role == "owner") throw Fail(409, "the room owner cannot leave; end the room instead")
                if (team.owner !== current && member.user !== current) throw Fail(403, "only the room owner can do this")
                team.members.remove(member)
                null
            }
            method == "PUT" && rest == "members/me/key" -> {
                val team = openTeam(parts[1])
                val member = team.members.firstOrNull { it.user === current } ?: throw Fail(404, "not a member of this room")
                member.publicKey = body.get("wg_public_key").asString
                mapOf("wireguard_config" to config(team, member.ip))
            }
            method == "POST" && rest == "external-devices" -> {
                val team = ownedTeam(current, parts[1])
                if (team.devices.size >= limits(current).second) throw Fail(409, "external device limit reached")
                val ip = "10.100.${team.octet}.${100 + team.devices.size}"
                val label = body.get("label")?.asString.orEmpty().ifBlank { "Device" }
                device(team, UUID.randomUUID().toString(), label, ip).also { team.devices += Device(it["id"] as String, label, ip) }
            }
            method == "DELETE" && parts.size == 4 && parts[2] == "external-devices" -> {
                val team = ownedTeam(current, parts[1])
                if (!team.devices.removeAll { it.id == parts[3] }) throw Fail(404, "device not found")
                null
            }
            method == "POST" && parts.size == 5 && parts[2] == "external-devices" && parts[4] == "rekey" -> {
                val team = ownedTeam(current, parts[1])
                val found = team.devices.firstOrNull { it.id == parts[3] } ?: throw Fail(404, "device not found")
                device(team, found.id, found.label, found.ip)
            }
            else -> throw Fail(404, "not found")
        }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (code, text, type) = synchronized(this) {
            try {
                val raw = exchange.requestBody.readBytes().decodeToString()
                val body = if (raw.isBlank()) JsonObject() else gson.fromJson(raw, JsonObject::class.java)
                when {
                    path == "/stub/log" -> Triple(200, synchronized(logLines) { logLines.joinToString("\n") }, "text/plain")
                    path == "/stub/live" -> Triple(200, gson.toJson(publish(body)), "application/json")
                    path.startsWith("/checkout/") -> Triple(200, "<html><body><h1>Checkout</h1><p>This stand-in takes no " +
                        "payment; no pass is marked paid.</p></body></html>", "text/html")
                    else -> {
                        val user = {
                            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                            tokens[token] ?: throw Fail(401, "unauthorized")
                        }
                        val result = route(exchange.requestMethod, path, body, user)
                        if (result == null) Triple(204, "", "application/json") else Triple(200, gson.toJson(result), "application/json")
                    }
                }
            } catch (fail: Fail) {
                Triple(fail.code, gson.toJson(mapOf("error" to fail.message)), "application/json")
            } catch (error: Exception) {
                Triple(400, gson.toJson(mapOf("error" to "bad request: ${error.message}")), "application/json")
            }
        }
        val bytes = text.encodeToByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (code == 204) -1 else bytes.size.toLong())
        if (code != 204) exchange.responseBody.use { it.write(bytes) } else exchange.close()
    }

    companion object {
        /** Starts the server on [port] of this machine; false when the port is already served (by an earlier start). */
        fun start(port: Int): Boolean = try {
            val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
            val stub = TakNetServer(port)
            server.createContext("/") { stub.handle(it) }
            server.executor = Executors.newCachedThreadPool { r -> Thread(r, "taknet-stub").apply { isDaemon = true } }
            server.start()
            true
        } catch (_: BindException) {
            false
        }

        @JvmStatic
        fun main(args: Array<String>) {
            start(args.firstOrNull()?.toInt() ?: 18080)
            Thread.currentThread().join()
        }
    }
}
