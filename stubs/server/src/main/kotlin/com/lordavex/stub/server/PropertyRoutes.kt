// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// property/*: an owner's hostels, their floors, rooms and beds, and the monthly fee per room type
// (rooms with the same number of beds). Who sleeps in a bed is Membership.bedId (State.occupant).
package com.lordavex.stub.server

import com.google.gson.JsonParser
import com.lordavex.Utility.AppConstants

object PropertyRoutes : RouteGroup {

    override fun register(server: StubServer) {
        // {} -> MultipleHostelListResponse: the caller's hostels, primary first.
        server.route("property/getOwnerPropertyList") { req ->
            val user = req.requireUser(AppConstants.OWNER, AppConstants.STAFF)
            val rows = req.state.propertiesOf(user).sortedWith(compareByDescending<Property> { it.isPrimary }.thenBy { it.id })
            ok(rows.map { hostel(it) }, if (rows.isEmpty()) "No hostel found" else "Hostels")
        }

        // {OWNER_ID, NEW_HOSTEL_NAME, NEW_HOSTEL_ADDRESS, PROPERTY_ID, HOSTEL_TYPE} -> AddNewHostelResponse.
        // The new hostel starts its own trial and becomes the one the owner works in.
        server.route("property/addNewHostel") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val name = req.require(AppConstants.NEW_HOSTEL_NAME, "the hostel name")
            val address = req.require(AppConstants.NEW_HOSTEL_ADDRESS, "the hostel address")
            val type = hostelType(req)
            if (s.ownedProperties(user.id).any { it.name.equals(name, true) }) {
                throw ApiError(Codes.CONFLICT, "You already have a hostel named $name")
            }
            val primary = s.ownedProperties(user.id).isEmpty()
            val p = s.properties.insert { id -> Property(id, user.id, name, address, type, primary, s.now()) }
            user.selectedPropertyId = p.id
            ok(hostel(p), "Hostel $name added")
        }

        // {HOSTELID, NEW_HOSTEL_NAME, NEW_HOSTEL_ADDRESS, HOSTEL_TYPE} -> AddNewHostelResponse.
        server.route("property/editHostel") { req ->
            val s = req.state
            val user = req.requireUser(AppConstants.OWNER)
            val p = s.ownedProperties(user.id).firstOrNull { it.id == req.int(AppConstants.HOSTELID) }
                ?: throw ApiError(Codes.NOT_FOUND, "Hostel not found")
            val name = req.require(AppConstants.NEW_HOSTEL_NAME, "the hostel name")
            val address = req.require(AppConstants.NEW_HOSTEL_ADDRESS, "the hostel address")
            val type = hostelType(req)
            if (s.ownedProperties(user.id).any { it.id != p.id && it.name.equals(name, true) }) {
                throw ApiError(Codes.CONFLICT, "You already have a hostel named $name")
            }
            p.name = name
            p.address = address
            p.typeId = type
            ok(hostel(p), "Hostel updated")
        }

        // {PROPERTY_ID} -> FloorListResponse, in the order they were added.
        server.route("property/floorList") { req ->
            val s = req.state
            val p = ownProperty(req)
            val rows = s.floorsOf(p.id)
            ok(rows.map { floor(it) }, if (rows.isEmpty()) "No floor added yet" else "Floors")
        }

        // {PROPERTY_ID, FLOOR_NAME} -> AddNewFloorResponse.
        server.route("property/addFloor") { req ->
            val s = req.state
            val p = ownProperty(req)
            val name = floorName(req, p, null)
            val f = s.floors.insert { id -> Floor(id, p.id, name, s.now()) }
            ok(floor(f), "Floor $name added")
        }

        // {PROPERTY_ID, FLOOR_NAME, FLOOR_ID} -> AddNewFloorResponse.
        server.route("property/updateFloor") { req ->
            val p = ownProperty(req)
            val f = floorOf(req, p)
            f.name = floorName(req, p, f)
            ok(floor(f), "Floor updated")
        }

        // {PROPERTY_ID, FLOOR_ID} -> CommonResponse. Removes the floor with its rooms and beds,
        // refused while a student sleeps on it.
        server.route("property/removeFloor") { req ->
            val s = req.state
            val p = ownProperty(req)
            val f = floorOf(req, p)
            val rooms = s.roomsOfFloor(f.id)
            if (rooms.any { r -> s.bedsOfRoom(r.id).any { s.occupant(it.id) != null } }) {
                throw ApiError(Codes.CONFLICT, "Students are staying on ${f.name}. Move them to other beds first.")
            }
            rooms.forEach { removeRoom(s, it) }
            s.floors.remove(f.id)
            ok(null, "Floor ${f.name} deleted")
        }

        // {PROPERTY_ID, FLOOR_ID, NO_OF_ROOM, NO_OF_BED} -> CommonResponse. Adds NO_OF_ROOM rooms of
        // NO_OF_BED beds each; answers successCodeForFee when a room type then has no fee set.
        server.route("property/addRoomWithBed") { req ->
            val s = req.state
            val p = ownProperty(req)
            if ((req.int(AppConstants.FLOOR_ID) ?: 0) == 0) throw ApiError(Codes.BAD_REQUEST, "Please select a floor")
            val f = floorOf(req, p)
            val rooms = req.requireInt(AppConstants.NO_OF_ROOM, "number of rooms")
            val beds = req.requireInt(AppConstants.NO_OF_BED, "number of beds")
            if (rooms < 1 || beds < 1) throw ApiError(Codes.BAD_REQUEST, "Add at least one room with one bed")
            repeat(rooms) {
                val room = s.rooms.insert { id -> Room(id, p.id, f.id, nextRoomName(s, p, f), s.now()) }
                repeat(beds) { addBed(s, room) }
            }
            val what = "$rooms ${if (rooms == 1) "room" else "rooms"} with $beds ${if (beds == 1) "bed" else "beds"} each added to ${f.name}."
            if (s.isFeesConfigured(p.id)) ok(null, what)
            else respond(Codes.FEES_NOT_CONFIGURED, "$what Please set the monthly fees for your room types.")
        }

        // {PROPERTY_ID, FLOOR_ID} -> GetRoomWithBedResponse: the floor's rooms with their beds and
        // counts. The "select floor" entry (FLOOR_ID 0) has no rooms.
        server.route("property/getRooms") { req ->
            val s = req.state
            val p = ownProperty(req)
            val rooms = if ((req.int(AppConstants.FLOOR_ID) ?: 0) == 0) emptyList() else s.roomsOfFloor(floorOf(req, p).id)
            val details = rooms.map { room(s, it) }
            ok(linkedMapOf(
                "totalRoom" to rooms.size,
                "totalBed" to details.sumOf { it["totalBed"] as Int },
                "allocatedBed" to details.sumOf { it["allocatedBed"] as Int },
                "roomDetails" to details
            ), if (rooms.isEmpty()) "No room added yet" else "Rooms")
        }

        // {PROPERTY_ID, FLOOR_ID} -> RoomListResponse: the floor's rooms by id and name.
        server.route("property/roomsList") { req ->
            val s = req.state
            val p = ownProperty(req)
            val rooms = s.roomsOfFloor(floorOf(req, p).id)
            ok(linkedMapOf("roomDetails" to rooms.map { linkedMapOf("roomId" to it.id, "roomName" to it.name) }),
                if (rooms.isEmpty()) "No room added yet" else "Rooms")
        }

        // {PROPERTY_ID} -> FloorRoomBedListResponse: the hostel's counts.
        server.route("property/propertySummery") { req ->
            val s = req.state
            val p = ownProperty(req)
            val beds = s.bedsOf(p.id)
            ok(linkedMapOf(
                "floorCount" to s.floorsOf(p.id).size,
                "roomCount" to s.roomsOf(p.id).size,
                "bedCount" to beds.size,
                "allocatedBedCount" to beds.count { s.occupant(it.id) != null }
            ), "Hostel summary")
        }

        // {PROPERTY_ID, FLOOR_ID, ROOM_ID} -> CommonResponse. Refused while a student sleeps in it.
        server.route("property/deleteRoom") { req ->
            val s = req.state
            val p = ownProperty(req)
            val room = roomOf(req, p)
            if (s.bedsOfRoom(room.id).any { s.occupant(it.id) != null }) {
                throw ApiError(Codes.CONFLICT, "Students are staying in room ${room.name}. Move them to other beds first.")
            }
            removeRoom(s, room)
            ok(null, "Room ${room.name} deleted")
        }

        // {PROPERTY_ID, ROOM_ID} -> AddBedResponse: the room's beds after adding one.
        server.route("property/addBed") { req ->
            val s = req.state
            val room = roomOf(req, ownProperty(req))
            addBed(s, room)
            ok(s.bedsOfRoom(room.id).map { bed(s, it) }, "Bed added to room ${room.name}")
        }

        // {PROPERTY_ID, BED_ID, ROOM_ID} -> CommonResponse. Refused for an occupied bed.
        server.route("property/deleteBed") { req ->
            val s = req.state
            val room = roomOf(req, ownProperty(req))
            val bed = s.bedsOfRoom(room.id).firstOrNull { it.id == req.int(AppConstants.BED_ID) }
                ?: throw ApiError(Codes.NOT_FOUND, "Bed not found")
            if (s.occupant(bed.id) != null) throw ApiError(Codes.CONFLICT, "A student stays in bed ${bed.name}. Move the student first.")
            s.beds.remove(bed.id)
            ok(null, "Bed ${bed.name} deleted")
        }

        // {PROPERTY_ID} -> FeesManagementResponse: one row per room type (beds per room) the hostel
        // has, price "" while not set.
        server.route("property/getFeesDetails") { req ->
            val s = req.state
            val p = ownProperty(req)
            val rows = feeRows(s, p)
            ok(rows.map { fee(it) }, if (rows.isEmpty()) "Add rooms to set their fees" else "Fees")
        }

        // {PROPERTY_ID, FEES_CONFIG = [{id, amount}]} -> FeesManagementResponse with the saved rows.
        server.route("property/updateFeesConfig") { req ->
            val s = req.state
            val p = ownProperty(req)
            val rows = feeRows(s, p)
            val items = try {
                JsonParser.parseString(req.require(AppConstants.FEES_CONFIG, "the fees")).asJsonArray.map { it.asJsonObject }
            } catch (e: ApiError) {
                throw e
            } catch (e: Exception) {
                throw ApiError(Codes.BAD_REQUEST, "Please provide valid fees")
            }
            val prices = items.map { item ->
                val row = rows.firstOrNull { it.id == item.get("id")?.takeIf { e -> !e.isJsonNull }?.asInt }
                    ?: throw ApiError(Codes.NOT_FOUND, "Room type not found")
                val amount = item.get("amount")?.takeIf { !it.isJsonNull }?.asString?.replace(",", "")?.trim()?.toDoubleOrNull()
                if (amount == null || amount <= 0) throw ApiError(Codes.BAD_REQUEST, "Please enter a valid fee for ${row.name}")
                row to amount
            }
            prices.forEach { (row, amount) -> row.price = amount; row.updatedAt = s.now() }
            ok(rows.map { fee(it) }, "Fees updated")
        }
    }

    /** The hostel the call names (PROPERTY_ID), when it is the caller's owner's own. */
    private fun ownProperty(req: Request): Property {
        val user = req.requireUser(AppConstants.OWNER)
        val asked = req.propertyIdParam
        if (asked != null && req.state.ownedProperties(user.id).none { it.id == asked }) {
            throw ApiError(Codes.FORBIDDEN, "This hostel is not yours.")
        }
        return req.requireProperty(user)
    }

    private fun hostelType(req: Request): Int {
        val type = req.int(AppConstants.HOSTEL_TYPE)
        return req.state.config.propertyType(type)?.id ?: throw ApiError(Codes.BAD_REQUEST, "Please select hostel type")
    }

    private fun floorOf(req: Request, p: Property): Floor =
        req.state.floors[req.int(AppConstants.FLOOR_ID)]?.takeIf { it.propertyId == p.id }
            ?: throw ApiError(Codes.NOT_FOUND, "Floor not found")

    private fun roomOf(req: Request, p: Property): Room =
        req.state.rooms[req.int(AppConstants.ROOM_ID)]?.takeIf { it.propertyId == p.id }
            ?: throw ApiError(Codes.NOT_FOUND, "Room not found")

    private fun floorName(req: Request, p: Property, self: Floor?): String {
        val name = req.require(AppConstants.FLOOR_NAME, "the floor name")
        if (req.state.floorsOf(p.id).any { it.id != self?.id && it.name.equals(name, true) }) {
            throw ApiError(Codes.CONFLICT, "$name is already added")
        }
        return name
    }

    /** Rooms are numbered by floor: 101, 102, ... on the first floor, 201, ... on the second. */
    private fun nextRoomName(s: State, p: Property, f: Floor): String {
        val base = (s.floorsOf(p.id).indexOfFirst { it.id == f.id } + 1) * 100
        val taken = s.roomsOf(p.id).mapNotNull { it.name.toIntOrNull() }.toSet()
        var n = maxOf(base, s.roomsOfFloor(f.id).mapNotNull { it.name.toIntOrNull() }.maxOrNull() ?: base) + 1
        while (n in taken) n++
        return n.toString()
    }

    /** Beds are named B1, B2, ... within their room. */
    private fun addBed(s: State, room: Room): Bed {
        val n = (s.bedsOfRoom(room.id).mapNotNull { it.name.removePrefix("B").toIntOrNull() }.maxOrNull() ?: 0) + 1
        return s.beds.insert { id -> Bed(id, room.propertyId, room.id, "B$n", s.now()) }
    }

    private fun removeRoom(s: State, room: Room) {
        s.bedsOfRoom(room.id).forEach { s.beds.remove(it.id) }
        s.rooms.remove(room.id)
    }

    /** The fee rows of the room types the hostel has now, fewest beds first (rows are kept once made). */
    private fun feeRows(s: State, p: Property): List<FeeConfig> =
        s.roomsOf(p.id).map { s.bedsOfRoom(it.id).size }.filter { it > 0 }.distinct().sorted().map { n ->
            s.feeConfigs.firstOrNull { it.propertyId == p.id && it.numOfBeds == n }
                ?: s.feeConfigs.insert { id -> FeeConfig(id, p.id, n, 0.0, s.now()) }
        }

    private fun hostel(p: Property) = linkedMapOf(
        "id" to p.id, "name" to p.name, "address" to p.address, "hostel_type_id" to p.typeId
    )

    private fun floor(f: Floor) = linkedMapOf("id" to f.id, "floor_name" to f.name)

    /** GetRoomWithBedResponse.BedDetails / AddBedResponse.Data: is_occupied and person_id as text. */
    private fun bed(s: State, b: Bed): Map<String, Any?> {
        val m = s.occupant(b.id)
        return linkedMapOf(
            "bedId" to b.id,
            "bedName" to b.name,
            "is_occupied" to (if (m != null) AppConstants.IS_OCCUPIED else AppConstants.NOT_OCCUPIED).toString(),
            "person_id" to (m?.studentId?.toString() ?: "")
        )
    }

    private fun room(s: State, r: Room): Map<String, Any?> {
        val beds = s.bedsOfRoom(r.id).map { bed(s, it) }
        return linkedMapOf(
            "roomId" to r.id,
            "roomName" to r.name,
            "totalBed" to beds.size,
            "allocatedBed" to beds.count { it["is_occupied"] == AppConstants.IS_OCCUPIED.toString() },
            "bedDetails" to beds
        )
    }

    private fun fee(f: FeeConfig) = linkedMapOf(
        "id" to f.id, "name" to f.name, "num_of_beds" to f.numOfBeds, "price" to (if (f.price > 0) Views.money(f.price) else "")
    )
}
