#!/usr/bin/env python3
"""Stand-in for the stats server behind http://stats.example, which can't be had here.

DeviceInfoThread posts the device to /dev.php and EventPostThread each decode to /event.php. This
server prints the fields of each post and answers as the SDK expects: dev.php with "OK;<scale>",
the scale worked out from the posted dpi the way DeviceInfo does (the mean of dx and dy over the
reference 254), event.php with "OK". stubs/hosts points stats.example at this machine.

Usage: python3 stubs/stats_server.py [port]   (port 80 by default, which needs root)
"""
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

FIELDS = {
    "/dev.php": ("dv", "rx", "ry", "dx", "dy", "jh", "vs"),
    "/event.php": ("hs", "nn", "tt", "ap", "as", "dt", "vs", "rb"),
}


class StatsHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path not in FIELDS:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        form = {name: values[0] for name, values in parse_qs(body, keep_blank_values=True).items()}
        print(self.path, " ".join("%s=%s" % (name, form.get(name, "").strip()) for name in FIELDS[self.path]), flush=True)
        if self.path == "/dev.php":
            answer = "OK;%g" % ((float(form["dx"]) + float(form["dy"])) / 2 / 254)
        else:
            answer = "OK"
        data = answer.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    HTTPServer(("127.0.0.1", port), StatsHandler).serve_forever()
