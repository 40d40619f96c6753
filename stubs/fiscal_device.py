#!/usr/bin/env python3
"""STAND-IN for the fiscal cash register / fiscal printer (a device, not rebuilt).

A plain stand-in that sits on the far end of a pseudo-terminal pair, e.g.
    socat pty,raw,echo=0,link=/tmp/fp-dev pty,raw,echo=0,link=/tmp/fp-pc
    python3 stubs/fiscal_device.py --port /tmp/fp-dev --model 132 --paper paper.txt
while ResidentialGateway opens the near end (/tmp/fp-pc) as its serial port.

It speaks the program's framing (STX len cmd data chk_hi chk_lo, SOX len_lo len_hi cmd data
chk_hi chk_lo), answers ACK/NACK, and replies only to the commands the program sends, with data
at the offsets the program reads. It keeps the little state that makes replies follow the input:
articles, the open receipt, the journal, cashiers, VAT rates, daily counters and its identity.
What a real device would print goes as readable lines to the paper file (or the console).
"""
import argparse
import os
import select
import struct
import sys
import time

STX, ACK, NACK = 0x02, 0x06, 0x15
ERROR, OK = 127, 128
EPOCH_2000 = 946684800
PRINTER_MODELS = {135: 32, 134: 32, 139: 20, 75: 34}
REGISTER_MODELS = {132: 22, 65: 22, 74: 19, 133: 18, 88: 22}
ENC = "windows-1250"


class DeviceError(Exception):
    pass


def u32(b, p):
    return struct.unpack_from("<I", b, p)[0]


def i32(b, p):
    return struct.unpack_from("<i", b, p)[0]


def i64(b, p):
    return struct.unpack_from("<q", b, p)[0]


def text(b):
    return bytes(x for x in b if x).decode(ENC)


class Device:
    def __init__(self, model, printer, paper):
        self.model = model
        self.printer = printer
        self.width = (PRINTER_MODELS if printer else REGISTER_MODELS).get(model, 32 if printer else 22)
        self.paper = paper
        self.articles = {}          # code -> dict(barcode, desc, dep, mes, vat, price, sold, qty)
        self.receipt = None         # open receipt: dict(items=[(code, qty, price)], paid=[0,0,0])
        self.receipt_no = 0
        self.journal = []           # 20-byte records
        self.cashiers = {}
        self.vats = [2000, 1000, 0, 0, 0, 0, 0, 0, 0]
        self.measures = ["kd", "kg", "l ", "m ", "m2", "m3", "h ", "t ", "pk", "km", "g ", "dl", "cm", "mm", "kw"]
        self.daily = self.new_daily()
        self.z_reports = []
        self.z_days = []            # yyyymmdd of each Z report
        self.params = bytearray(16)
        self.adv = {}

    @staticmethod
    def new_daily():
        return {"receipts": 0, "vats": [0] * 9, "pay": [0, 0, 0]}

    def print(self, *lines):
        out = open(self.paper, "a", encoding="utf-8") if self.paper else sys.stdout
        for line in lines:
            out.write(line + "\n")
        out.flush()
        if self.paper:
            out.close()

    # ---- replies -------------------------------------------------------------------------
    def handle(self, cmd, d, long_frame):
        h = getattr(self, "cmd_%02x" % cmd, None)
        if h is None:
            raise DeviceError(22)  # VALUE_NOT_DEFINED: nothing answers this command
        return h(d, long_frame) if h.__code__.co_argcount == 3 else h(d)

    def cmd_65(self, d):  # 101 connection test: ACK only, no reply frame
        return None

    def cmd_02(self, d):  # time
        return struct.pack("<q", int((time.time() - EPOCH_2000) * 1000))

    def cmd_03(self, d):  # fiscal data: time, IBFM (model at 9), PIB, counters
        ibfm = bytes([ord("A"), self.model]) + b"123456"
        return (struct.pack("<q", int((time.time() - EPOCH_2000) * 1000)) + ibfm + b"100000001"
                + struct.pack("<iii", len(self.z_reports), 0, 0))

    def cmd_09(self, d):  # memory read: bill number (or daily number at the PRIMA address)
        addr = i32(d, 0)
        return struct.pack("<ii", addr, len(self.z_reports) if addr == 271336 else self.receipt_no)

    def cmd_37(self, d):
        return bytes(12) + struct.pack("<i", len(self.z_reports))

    def cmd_0c(self, d, long_frame):  # program articles: one record, or length-prefixed records
        recs = []
        if long_frame:
            p = 0
            while p < len(d):
                n = d[p]
                recs.append(d[p + 1:p + 1 + n])
                p += 1 + n
        else:
            recs.append(d)
        for r in recs:
            code = i32(r, 0)
            if self.printer:
                barcode, desc, dep = -1, r[4:-5], 0
            else:
                barcode, desc, dep = i64(r, 4), r[12:-6], r[-6]
            packed = r[-5]
            if code <= 0:  # no code given: the article with this barcode, or the next free code
                code = next((c for c, a in self.articles.items() if a["barcode"] == barcode),
                            max(self.articles, default=0) + 1)
            old = self.articles.get(code, {})
            self.articles[code] = dict(barcode=barcode, desc=desc.decode(ENC), dep=dep, mes=packed >> 4,
                                       vat=packed & 15, price=i32(r, len(r) - 4),
                                       sold=old.get("sold", 0), qty=old.get("qty", 0))
        return b""

    def cmd_0b(self, d):  # price change: pairs of code and price
        for p in range(0, len(d) - 7, 8):
            self.article(i32(d, p))["price"] = i32(d, p + 4)
        return b""

    def cmd_0d(self, d):  # delete by code
        missing = [c for c in (i32(d, p) for p in range(0, len(d) - 3, 4)) if self.articles.pop(c, None) is None]
        if missing:
            raise DeviceError(18)
        return b""

    def cmd_12(self, d):  # delete by barcode
        del self.articles[self.by_barcode(i64(d, 0))]
        return b""

    def cmd_0e(self, d):  # delete all
        self.articles.clear()
        return b""

    def article(self, code):
        if code not in self.articles:
            raise DeviceError(18)  # ARTICLE_NOT_EXISTS
        return self.articles[code]

    def by_barcode(self, barcode):
        for code, a in self.articles.items():
            if a["barcode"] == barcode:
                return code
        raise DeviceError(18)

    def full_record(self, code):  # 64 bytes: code, barcode, desc, sold, qty, dep, packed, price
        a = self.articles[code]
        return (struct.pack("<iq", code, a["barcode"]) + a["desc"].encode(ENC)[:34].ljust(34, b"\0")
                + struct.pack("<q", a["sold"])[:6] + struct.pack("<q", a["qty"])[:6]
                + bytes([a["dep"] & 0xFF, (a["mes"] << 4 | a["vat"]) & 0xFF]) + struct.pack("<i", a["price"]))

    def cmd_0a(self, d):  # read by barcode
        return self.full_record(self.by_barcode(i64(d, 0)))

    def cmd_13(self, d):  # list articles from a code on, as length-prefixed records
        out = b""
        for code in sorted(c for c in self.articles if c >= i32(d, 0)):
            a = self.articles[code]
            desc = a["desc"].encode(ENC)[:34]
            tail = bytes([(a["mes"] << 4 | a["vat"]) & 0xFF]) + struct.pack("<i", a["price"])
            if self.printer:
                rec = struct.pack("<i", code) + desc + tail
            else:
                rec = struct.pack("<iq", code, a["barcode"]) + desc + bytes([a["dep"] & 0xFF]) + tail
            if len(out) + len(rec) + 1 > 800:
                break
            out += bytes([len(rec)]) + rec
        if not out:
            raise DeviceError(18)
        return out

    def cmd_1d(self, d):  # sold articles from a code on, 64-byte records
        codes = sorted(c for c in self.articles if c >= i32(d, 0) and self.articles[c]["qty"])
        if not codes:
            raise DeviceError(18)
        return b"".join(self.full_record(c) for c in codes[:12])

    def cmd_15(self, d):  # reset sold
        for a in self.articles.values():
            a["sold"] = a["qty"] = 0
        return b""

    # ---- receipt ------------------------------------------------------------------------
    def now2000(self):
        return int(time.time()) - EPOCH_2000

    def sell(self, code, qty):
        a = self.article(code)
        if self.receipt is None:
            self.receipt = {"items": [], "paid": [0, 0, 0]}
            self.print("-" * self.width, "FISKALNI RACUN %d" % (self.receipt_no + 1))
        self.receipt["items"].append([code, qty, a["price"]])
        self.print("%s %d x %.3f = %.2f" % (a["desc"], code, qty / 1000, a["price"] * qty / 100000))
        return b""

    def cmd_30(self, d):
        return self.sell(i32(d, 0), i32(d, 4))

    def cmd_31(self, d):
        return self.sell(self.by_barcode(i64(d, 0)), i32(d, 8))

    def open_receipt(self):
        if self.receipt is None:
            raise DeviceError(38)  # FISCAL_BILL_NOT_STARTED
        return self.receipt

    def total(self):
        return sum(q * p // 1000 for c, q, p in self.open_receipt()["items"])

    def cmd_32(self, d):  # storno: whole bill, last item, or an amount of one article
        r, code, qty = self.open_receipt(), i32(d, 0), i32(d, 4)
        if code == 0xFFFF:
            self.print("STORNO RACUNA", "-" * self.width)
            self.receipt = None
            return b""
        items = [i for i in r["items"] if i[1] > 0 and (code == 0 or i[0] == code)]
        if not items:
            raise DeviceError(18)
        item = items[-1]
        qty = item[1] if code == 0 else min(qty, item[1])
        r["items"].append([item[0], -qty, item[2]])
        self.print("STORNO %d x %.3f" % (item[0], qty / 1000))
        return b""

    def cmd_33(self, d):  # payment; the receipt closes once paid
        r, value, kind = self.open_receipt(), i64(d, 0), d[8]
        r["paid"][kind] += value
        self.print("PLACANJE %s %.2f" % (("GOTOVINA", "KARTICA", "CEK")[kind], value / 100))
        total = self.total()
        if sum(r["paid"]) >= total:
            self.close_receipt(total)
        return b""

    def close_receipt(self, total):
        r = self.receipt
        self.receipt_no += 1
        t = self.now2000()
        for code, qty, price in r["items"]:
            a = self.articles.get(code)
            if a:
                a["qty"] += qty
                a["sold"] += qty * price // 1000
                self.daily["vats"][a["vat"] % 9] += qty * price // 1000
            self.journal.append(struct.pack("<BBHIiii", 1, 0, code & 0xFFFF, t, self.receipt_no, price, qty))
        change = sum(r["paid"]) - total
        r["paid"][0] -= change
        for kind, v in enumerate(r["paid"]):
            if v:
                self.daily["pay"][kind] += v
                self.journal.append(struct.pack("<BHBqiI", 2, 0, kind, v, self.receipt_no, t))
        self.daily["receipts"] += 1
        self.print("UKUPNO %.2f" % (total / 100), "POVRACAJ %.2f" % (change / 100), "-" * self.width)
        self.receipt = None

    def cmd_38(self, d):  # bill state
        if self.receipt is None:
            return bytes(44) + struct.pack("<i", self.receipt_no)
        total, paid = self.total(), self.receipt["paid"]
        return (struct.pack("<qqi", total, total - sum(paid), len(self.receipt["items"]))
                + struct.pack("<qqq", *paid) + struct.pack("<i", self.receipt_no))

    def cmd_39(self, d):  # bill item by index
        code, qty, price = self.open_receipt()["items"][i32(d, 0)]
        return struct.pack("<ii", code, qty)

    def cmd_4b(self, d):  # journal from an address on; ends with twenty-one 0xFF
        start = max(i32(d, 0), 0)
        recs = self.journal[start:start + 40]
        nxt = start + len(recs)
        end = nxt >= len(self.journal)
        return struct.pack("<i", 0 if end else nxt) + b"".join(recs) + (b"\xff" * 21 if end else b"")

    # ---- reports, cashiers, settings --------------------------------------------------------
    def cmd_58(self, d):  # daily report (Z)
        if self.receipt is not None:
            raise DeviceError(34)  # FISCAL_RECEIPT_MUST_BE_ENDED
        text_ = "Z %d %s racuna %d ukupno %.2f\r\n" % (len(self.z_reports) + 1, time.strftime("%d.%m.%Y"),
                                                       self.daily["receipts"], sum(self.daily["pay"]) / 100)
        self.z_reports.append(text_)
        self.z_days.append(time.strftime("%Y%m%d"))
        self.print("DNEVNI IZVESTAJ", text_.strip())
        self.daily = self.new_daily()
        return b""

    def cmd_59(self, d):  # state report (X)
        self.print("PRESEK STANJA", "racuna %d ukupno %.2f" % (self.daily["receipts"], sum(self.daily["pay"]) / 100))
        return b""

    def cmd_5a(self, d):  # periodical report, dates in ms from 2000: the Z reports in that range
        f, t = (time.gmtime(EPOCH_2000 + i64(d, p) // 1000) for p in (0, 8))
        n = sum(time.strftime("%Y%m%d", f) <= day <= time.strftime("%Y%m%d", t) for day in self.z_days)
        self.print("PERIODICNI IZVESTAJ %s - %s" % (time.strftime("%d.%m.%Y", f), time.strftime("%d.%m.%Y", t)),
                   "dnevnih izvestaja %d" % n)
        return b""

    def cmd_5b(self, d):  # one daily report as text
        n = d[0] | d[1] << 8
        if not 1 <= n <= len(self.z_reports):
            raise DeviceError(22)
        return self.z_reports[n - 1].encode(ENC)

    def cmd_56(self, d):  # daily state
        return (struct.pack("<i", len(self.z_reports) + 1) + struct.pack("<9q", *self.daily["vats"])
                + struct.pack("<3q", *self.daily["pay"]))

    def cmd_20(self, d):  # VAT rates
        return struct.pack("<9H", *self.vats)

    def cmd_3d(self, d):  # units of measure, 2 characters each
        return "".join(self.measures).encode(ENC)

    def cmd_3e(self, d):  # program units 10..14; refused while the fiscal day runs
        if self.daily["receipts"]:
            raise DeviceError(32)  # FISCAL_DAY_STARTED
        return b""

    def cmd_28(self, d):  # program a cashier: number, level, name, code
        self.cashiers[d[0]] = (d[1], text(d[2:24]).strip(), i64(d, 24))
        return b""

    def cmd_26(self, d):  # read a cashier
        level, name, code = self.cashiers.get(d[0], (0, "", 0))
        return bytes([0, level]) + name.encode(ENC)[:22].ljust(22, b" ") + struct.pack("<qq", code, 0)

    def cmd_2a(self, d):  # cashier login by code
        for no, (level, name, code) in self.cashiers.items():
            if code == i32(d, 0):
                self.journal.append(struct.pack("<B5xBBqI", 3, no, level, 0, self.now2000()))
                self.print("KASIR %s" % name)
                return b""
        raise DeviceError(22)

    def cmd_35(self, d):
        self.print("KASIRI", *("%d %s nivo %d" % (n, c[1], c[0]) for n, c in sorted(self.cashiers.items())))
        return b""

    def cmd_70(self, d):
        self.print("PODESAVANJA", "model %d, reklama %s" % (self.model, "da" if self.params[9] else "ne"))
        return b""

    def cmd_6f(self, d):
        return bytes(self.params)

    def cmd_6e(self, d):
        self.params[:len(d)] = d
        return b""

    def cmd_17(self, d):
        self.adv.clear()
        return b""

    def cmd_16(self, d):
        self.adv[d[0]] = text(d[1:])
        return b""

    def cmd_19(self, d):
        self.print("REKLAMA", *(self.adv[k] for k in sorted(self.adv)))
        return b""

    def cmd_1a(self, d):  # text rows: an attribute byte, then up to width characters
        rows = [text(d[p + 1:p + 1 + self.width]).rstrip() for p in range(1, len(d), self.width + 1)]
        self.print(*rows)
        return b""

    def cmd_21(self, d):
        s = text(d)
        self.print("DISPLEJ [%s] [%s]" % (s[:20].rstrip(), s[20:].rstrip()))
        return b""

    def cmd_24(self, d):
        self.print("FIOKA OTVORENA")
        return b""


class Link:
    def __init__(self, path, device):
        self.fd = os.open(path, os.O_RDWR | os.O_NOCTTY)
        self.dev = device
        self.sox = 0x03 if device.printer else 0x01
        self.last = None

    def read(self, n, timeout=1.0):
        out, end = b"", time.time() + timeout
        while len(out) < n and select.select([self.fd], [], [], max(0, end - time.time()))[0]:
            out += os.read(self.fd, n - len(out))
        if len(out) < n:
            raise TimeoutError()
        return out

    def frame(self, cmd, data):
        body = bytes([cmd]) + (data or b"\0")  # a reply without data carries status byte 0
        n = len(body)
        head = bytes([STX, n]) if n < 256 else bytes([self.sox, n & 0xFF, n >> 8])
        check = sum(head[1:]) + sum(body)
        return head + body + bytes([(check >> 8) & 0xFF, check & 0xFF])

    def serve(self):
        while True:
            b = os.read(self.fd, 1)
            if not b:
                time.sleep(0.01)
                continue
            t = b[0]
            if t == NACK and self.last:
                os.write(self.fd, self.last)
            if t not in (STX, 0x01, 0x03):
                continue
            try:
                lenb = self.read(1 if t == STX else 2)
                n = lenb[0] | (lenb[1] << 8 if t != STX else 0)
                rest = self.read(n + 2)
            except TimeoutError:
                continue
            body, chk = rest[:n], rest[n] << 8 | rest[n + 1]
            if n < 1 or (sum(lenb) + sum(body)) & 0xFFFF != chk:
                os.write(self.fd, bytes([NACK]))
                continue
            if t != STX:
                self.sox = t
            os.write(self.fd, bytes([ACK]))
            try:
                data = self.dev.handle(body[0], body[1:], t != STX)
                reply = None if data is None else self.frame(body[0], data)
            except DeviceError as e:
                reply = self.frame(ERROR, bytes([e.args[0]]))
            except (IndexError, KeyError, struct.error, ValueError):
                reply = self.frame(ERROR, bytes([21]))  # VALUE_NOT_CORRECT
            if reply:
                self.last = reply
                os.write(self.fd, reply)


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", required=True, help="far end of the pty pair")
    ap.add_argument("--model", type=int, default=132,
                    help="device code at offset 9 of 0x03: 135 P2DS, 134 FLEXI, 139 Secunda, 75 Epson "
                         "(printers); 132 BEST, 133 BEST LC+, 65 INTEGRA, 74 PRIMA, 88 test device")
    ap.add_argument("--printer", action="store_true", help="printer record layout for model 88")
    ap.add_argument("--paper", help="file for what the device prints (default: console)")
    a = ap.parse_args()
    dev = Device(a.model, a.printer or a.model in PRINTER_MODELS, a.paper)
    Link(a.port, dev).serve()


if __name__ == "__main__":
    main()
