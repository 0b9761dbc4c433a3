#!/usr/bin/env python3
"""Stand-in for the app's PHP backend (index.php?r=<controller>/<action>), for runs and tests here.

Not the real server: a small working replacement written from ApiService and the DTOs, python3
stdlib only. It keeps what it is sent per user in SQLite and answers {"ok", "data", "error"}.
Every route but auth/login needs the X-Auth-Token header that auth/login hands out.

    python3 stubs/backend.py --port 8080 [--db FILE] [--uploads DIR]

Listens on 127.0.0.1; --port 0 takes a free port. The first line printed is "listening on PORT".
"""
import argparse
import email.parser
import json
import os
import secrets
import sqlite3
import sys
import tempfile
import threading
from datetime import date, datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

SCHEMA = """
CREATE TABLE IF NOT EXISTS usuarios (id INTEGER PRIMARY KEY, cedula TEXT UNIQUE NOT NULL);
CREATE TABLE IF NOT EXISTS tokens (token TEXT PRIMARY KEY, usuario_id INTEGER NOT NULL, expira TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS perfiles (usuario_id INTEGER PRIMARY KEY, nombres TEXT, apellidos TEXT,
  fecha_nacimiento TEXT, sexo TEXT, etnia TEXT, altura_cm REAL, peso_kg REAL, tipo_sangre TEXT,
  direccion TEXT, telefono TEXT, contacto_emergencia TEXT, telefono_emergencia TEXT, sintomas TEXT,
  alergias TEXT, enfermedades_cronicas TEXT, foto_path TEXT);
CREATE TABLE IF NOT EXISTS presion (id INTEGER PRIMARY KEY, usuario_id INTEGER NOT NULL,
  sistolica INTEGER NOT NULL, diastolica INTEGER NOT NULL, pulso INTEGER, fecha_hora TEXT NOT NULL,
  brazo TEXT, posicion TEXT, contexto TEXT, clasificacion_aha TEXT NOT NULL, notas TEXT);
CREATE TABLE IF NOT EXISTS medicamentos (id INTEGER PRIMARY KEY, usuario_id INTEGER NOT NULL,
  nombre TEXT NOT NULL, presentacion TEXT, dosis_cantidad REAL NOT NULL, dosis_unidad TEXT NOT NULL,
  indicaciones TEXT, fecha_inicio TEXT, fecha_fin TEXT, activo INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS alarmas (id INTEGER PRIMARY KEY, medicamento_id INTEGER NOT NULL,
  hora TEXT NOT NULL, dias_semana TEXT NOT NULL, cantidad_por_dosis REAL NOT NULL, activa INTEGER NOT NULL);
CREATE TABLE IF NOT EXISTS consultas (id INTEGER PRIMARY KEY, usuario_id INTEGER NOT NULL,
  fecha_consulta TEXT NOT NULL, nombre_doctor TEXT NOT NULL, especialidad TEXT, centro_medico TEXT,
  motivo TEXT, diagnostico TEXT, tratamiento TEXT, proxima_cita TEXT);
CREATE TABLE IF NOT EXISTS tomas_med (id INTEGER PRIMARY KEY, usuario_id INTEGER NOT NULL,
  alarma_id INTEGER NOT NULL, estado TEXT NOT NULL, fecha_programada TEXT, fecha_registro TEXT NOT NULL,
  notas TEXT);
"""

PERFIL_CAMPOS = ["nombres", "apellidos", "fecha_nacimiento", "sexo", "etnia", "altura_cm", "peso_kg",
                 "tipo_sangre", "direccion", "telefono", "contacto_emergencia", "telefono_emergencia",
                 "sintomas", "alergias", "enfermedades_cronicas", "foto_path"]
PRESION_CAMPOS = ["sistolica", "diastolica", "pulso", "fecha_hora", "brazo", "posicion", "contexto", "notas"]
CONSULTA_CAMPOS = ["fecha_consulta", "nombre_doctor", "especialidad", "centro_medico", "motivo",
                   "diagnostico", "tratamiento", "proxima_cita"]
# kotlinx.serialization leaves out fields equal to their defaults: these are the requests' defaults.
MEDICAMENTO_DEFAULTS = {"presentacion": "pastilla", "dosis_unidad": "mg", "indicaciones": None,
                        "fecha_inicio": None, "fecha_fin": None, "activo": 1}
ALARMA_DEFAULTS = {"dias_semana": "L,M,X,J,V,S,D", "cantidad_por_dosis": 1.0, "activa": 1}
ESTADOS_TOMA = ("tomada", "omitida", "pospuesta")
RUTAS = {"auth/logout", "perfil/get", "perfil/save", "perfil/upload_foto", "presion/list", "presion/save",
         "presion/delete", "dashboard", "medicamento/list", "medicamento/save", "medicamento/delete",
         "alarma/list", "alarma/save", "alarma/delete", "consulta/list", "consulta/save", "consulta/delete",
         "toma_med/marcar", "toma_med/adherencia"}


class ApiError(Exception):
    pass


def ahora():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def clasificar_aha(sis, dia):
    """The repository's rule: the first matching branch wins."""
    if sis >= 180 or dia >= 120:
        return "crisis"
    if sis >= 140 or dia >= 90:
        return "hta2"
    if sis >= 130 or dia >= 80:
        return "hta1"
    if sis >= 120 and dia < 80:
        return "elevada"
    return "normal"


def edad(fecha_nacimiento):
    try:
        n = date.fromisoformat(fecha_nacimiento[:10])
    except (TypeError, ValueError):
        return None
    hoy = date.today()
    return hoy.year - n.year - ((hoy.month, hoy.day) < (n.month, n.day))


class Backend:
    def __init__(self, db, uploads):
        self.db = sqlite3.connect(db, check_same_thread=False)
        self.db.row_factory = sqlite3.Row
        self.db.executescript(SCHEMA)
        self.uploads = uploads
        self.lock = threading.Lock()

    def rows(self, sql, *params):
        return [dict(r) for r in self.db.execute(sql, params).fetchall()]

    def row(self, sql, *params):
        r = self.rows(sql, *params)
        return r[0] if r else None

    def exec(self, sql, *params):
        cur = self.db.execute(sql, params)
        self.db.commit()
        return cur

    def usuario(self, token):
        r = self.row("SELECT usuario_id FROM tokens WHERE token = ? AND expira > ?", token or "", ahora())
        if r is None:
            raise ApiError("No autorizado")
        return r["usuario_id"]

    def handle(self, route, query, body, token, files):
        if route == "auth/login":
            return self.login(body)
        if route not in RUTAS:
            raise ApiError("Ruta desconocida: " + route)
        uid = self.usuario(token)
        return getattr(self, route.replace("/", "_"))(uid, query=query, body=body, files=files, token=token)

    # ── auth ──
    def login(self, body):
        cedula = str(body.get("cedula", ""))
        if len(cedula) < 5 or not cedula.isdigit():
            raise ApiError("Cédula inválida")
        self.exec("INSERT OR IGNORE INTO usuarios (cedula) VALUES (?)", cedula)
        uid = self.row("SELECT id FROM usuarios WHERE cedula = ?", cedula)["id"]
        token = secrets.token_hex(16)
        expira = (datetime.now() + timedelta(days=30)).strftime("%Y-%m-%d %H:%M:%S")
        self.exec("INSERT INTO tokens VALUES (?, ?, ?)", token, uid, expira)
        perfil = self.perfil(uid)
        data = {"token": token, "expira": expira, "usuario_id": uid, "tiene_perfil": perfil is not None}
        if perfil is not None:
            data["perfil"] = perfil
        return data

    def auth_logout(self, uid, token, **_):
        return {"eliminado": self.exec("DELETE FROM tokens WHERE token = ?", token).rowcount > 0}

    # ── perfil ──
    def perfil(self, uid):
        p = self.row("SELECT * FROM perfiles WHERE usuario_id = ?", uid)
        if p is not None:
            del p["usuario_id"]
            p["edad"] = edad(p["fecha_nacimiento"])
        return p

    def perfil_get(self, uid, **_):
        return self.perfil(uid)

    def perfil_save(self, uid, body, **_):
        for campo in ("nombres", "apellidos", "fecha_nacimiento", "sexo"):
            if not body.get(campo):
                raise ApiError("Falta " + campo)
        existia = self.perfil(uid) is not None
        valores = [body.get(c) for c in PERFIL_CAMPOS]
        self.exec("INSERT OR REPLACE INTO perfiles (usuario_id, %s) VALUES (?%s)"
                  % (", ".join(PERFIL_CAMPOS), ", ?" * len(PERFIL_CAMPOS)), uid, *valores)
        return {"id": uid, "creado": not existia, "actualizado": existia}

    def perfil_upload_foto(self, uid, files, **_):
        foto = files.get("foto")
        if foto is None:
            raise ApiError("Falta el archivo foto")
        nombre, datos = foto
        ext = os.path.splitext(nombre or "")[1] or ".jpg"
        path = "uploads/foto_%d_%s%s" % (uid, secrets.token_hex(4), ext)
        with open(os.path.join(self.uploads, os.path.basename(path)), "wb") as f:
            f.write(datos)
        return {"foto_path": path}

    # ── presión ──
    def presion_list(self, uid, query, **_):
        limit = int(query.get("limit", 100))
        return self.rows("SELECT * FROM presion WHERE usuario_id = ? ORDER BY fecha_hora DESC, id DESC LIMIT ?",
                         uid, limit)

    def presion_save(self, uid, body, **_):
        sis, dia = body.get("sistolica"), body.get("diastolica")
        if not isinstance(sis, int) or not isinstance(dia, int):
            raise ApiError("sistolica y diastolica son obligatorias")
        valores = {c: body.get(c) for c in PRESION_CAMPOS}
        valores["fecha_hora"] = valores["fecha_hora"] or ahora()
        valores["clasificacion_aha"] = clasificar_aha(sis, dia)
        cols = list(valores)
        pid = body.get("id")
        if pid is not None and self.row("SELECT id FROM presion WHERE id = ? AND usuario_id = ?", pid, uid):
            self.exec("UPDATE presion SET %s WHERE id = ?" % ", ".join(c + " = ?" for c in cols),
                      *valores.values(), pid)
            return {"id": pid, "clasificacion_aha": valores["clasificacion_aha"], "actualizado": True}
        cur = self.exec("INSERT INTO presion (usuario_id, %s) VALUES (?%s)" % (", ".join(cols), ", ?" * len(cols)),
                        uid, *valores.values())
        return {"id": cur.lastrowid, "clasificacion_aha": valores["clasificacion_aha"], "creado": True}

    def presion_delete(self, uid, query, **_):
        return {"eliminado": self.exec("DELETE FROM presion WHERE id = ? AND usuario_id = ?",
                                       int(query.get("id", 0)), uid).rowcount > 0}

    # ── dashboard ──
    def dashboard(self, uid, **_):
        ultima = self.row("SELECT * FROM presion WHERE usuario_id = ? ORDER BY fecha_hora DESC, id DESC LIMIT 1", uid)
        return {"perfil": self.perfil(uid), "ultima_presion": ultima}

    # ── medicamentos ──
    def medicamento_list(self, uid, **_):
        return self.rows("SELECT m.*, (SELECT COUNT(*) FROM alarmas a WHERE a.medicamento_id = m.id) AS num_alarmas "
                         "FROM medicamentos m WHERE m.usuario_id = ? ORDER BY m.nombre", uid)

    def medicamento_save(self, uid, body, **_):
        if not body.get("nombre") or body.get("dosis_cantidad") is None:
            raise ApiError("Nombre y dosis son obligatorios")
        valores = {"nombre": body["nombre"], "dosis_cantidad": body["dosis_cantidad"]}
        valores.update({c: body.get(c, d) for c, d in MEDICAMENTO_DEFAULTS.items()})
        return self.guardar(uid, "medicamentos", body.get("id"), valores)

    def medicamento_delete(self, uid, query, **_):
        mid = int(query.get("id", 0))
        borrado = self.exec("DELETE FROM medicamentos WHERE id = ? AND usuario_id = ?", mid, uid).rowcount > 0
        if borrado:
            self.exec("DELETE FROM alarmas WHERE medicamento_id = ?", mid)
        return {"eliminado": borrado}

    # ── alarmas ──
    def alarma_list(self, uid, **_):
        return self.rows("SELECT a.*, m.nombre AS medicamento_nombre, m.dosis_cantidad, m.dosis_unidad "
                         "FROM alarmas a JOIN medicamentos m ON m.id = a.medicamento_id "
                         "WHERE m.usuario_id = ? ORDER BY a.hora", uid)

    def alarma_save(self, uid, body, **_):
        med = body.get("medicamento_id")
        if not body.get("hora") or not self.row("SELECT id FROM medicamentos WHERE id = ? AND usuario_id = ?", med, uid):
            raise ApiError("Medicamento u hora inválidos")
        valores = {"medicamento_id": med, "hora": body["hora"]}
        valores.update({c: body.get(c, d) for c, d in ALARMA_DEFAULTS.items()})
        aid = body.get("id")
        if aid is not None and not self.alarma_de(uid, aid):
            aid = None
        if aid is None:
            cur = self.exec("INSERT INTO alarmas (%s) VALUES (%s)" % (", ".join(valores), ", ".join("?" * len(valores))),
                            *valores.values())
            return {"id": cur.lastrowid, "creado": True}
        self.exec("UPDATE alarmas SET %s WHERE id = ?" % ", ".join(c + " = ?" for c in valores), *valores.values(), aid)
        return {"id": aid, "actualizado": True}

    def alarma_de(self, uid, aid):
        return self.row("SELECT a.id FROM alarmas a JOIN medicamentos m ON m.id = a.medicamento_id "
                        "WHERE a.id = ? AND m.usuario_id = ?", aid, uid)

    def alarma_delete(self, uid, query, **_):
        aid = int(query.get("id", 0))
        if not self.alarma_de(uid, aid):
            return {"eliminado": False}
        return {"eliminado": self.exec("DELETE FROM alarmas WHERE id = ?", aid).rowcount > 0}

    # ── consultas ──
    def consulta_list(self, uid, **_):
        return self.rows("SELECT * FROM consultas WHERE usuario_id = ? ORDER BY fecha_consulta DESC", uid)

    def consulta_save(self, uid, body, **_):
        if not body.get("fecha_consulta") or not body.get("nombre_doctor"):
            raise ApiError("Fecha y doctor son obligatorios")
        return self.guardar(uid, "consultas", body.get("id"), {c: body.get(c) for c in CONSULTA_CAMPOS})

    def consulta_delete(self, uid, query, **_):
        return {"eliminado": self.exec("DELETE FROM consultas WHERE id = ? AND usuario_id = ?",
                                       int(query.get("id", 0)), uid).rowcount > 0}

    def guardar(self, uid, tabla, rid, valores):
        """Updates the user's row rid of tabla, or inserts a new one when rid is absent or not theirs."""
        if rid is not None and self.row("SELECT id FROM %s WHERE id = ? AND usuario_id = ?" % tabla, rid, uid):
            self.exec("UPDATE %s SET %s WHERE id = ?" % (tabla, ", ".join(c + " = ?" for c in valores)),
                      *valores.values(), rid)
            return {"id": rid, "actualizado": True}
        cur = self.exec("INSERT INTO %s (usuario_id, %s) VALUES (?%s)" % (tabla, ", ".join(valores), ", ?" * len(valores)),
                        uid, *valores.values())
        return {"id": cur.lastrowid, "creado": True}

    # ── toma de medicamentos ──
    def toma_med_marcar(self, uid, body, **_):
        if body.get("estado") not in ESTADOS_TOMA or not self.alarma_de(uid, body.get("alarma_id")):
            raise ApiError("Alarma o estado inválidos")
        cur = self.exec("INSERT INTO tomas_med (usuario_id, alarma_id, estado, fecha_programada, fecha_registro, notas) "
                        "VALUES (?, ?, ?, ?, ?, ?)", uid, body["alarma_id"], body["estado"],
                        body.get("fecha_programada"), ahora(), body.get("notas"))
        return {"id": cur.lastrowid, "creado": True}

    def toma_med_adherencia(self, uid, query, **_):
        desde = (datetime.now() - timedelta(days=int(query.get("dias", 30)))).strftime("%Y-%m-%d %H:%M:%S")
        cuenta = {e: 0 for e in ESTADOS_TOMA}
        for r in self.rows("SELECT estado, COUNT(*) AS n FROM tomas_med WHERE usuario_id = ? "
                           "AND COALESCE(fecha_programada, fecha_registro) >= ? GROUP BY estado", uid, desde):
            cuenta[r["estado"]] = r["n"]
        total = sum(cuenta.values())
        return {"tomadas": cuenta["tomada"], "omitidas": cuenta["omitida"], "pospuestas": cuenta["pospuesta"],
                "total": total, "adherencia_pct": round(cuenta["tomada"] * 100.0 / total, 1) if total else None}


def multipart(content_type, body):
    """{field: (filename, bytes)} of a multipart/form-data body."""
    msg = email.parser.BytesParser().parsebytes(b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
    return {p.get_param("name", header="content-disposition"): (p.get_filename(), p.get_payload(decode=True))
            for p in msg.get_payload()} if msg.is_multipart() else {}


def make_handler(backend):
    class Handler(BaseHTTPRequestHandler):
        def responder(self):
            url = urlparse(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            n = int(self.headers.get("Content-Length") or 0)
            raw = self.rfile.read(n) if n else b""
            ctype = self.headers.get("Content-Type", "")
            body, files = {}, {}
            try:
                if ctype.startswith("multipart/form-data"):
                    files = multipart(ctype, raw)
                elif raw:
                    body = json.loads(raw)
                if not url.path.endswith("index.php"):
                    raise ApiError("Ruta desconocida: " + url.path)
                with backend.lock:
                    data = backend.handle(query.get("r", ""), query, body, self.headers.get("X-Auth-Token"), files)
                out = {"ok": True, "data": data, "error": None}
            except ApiError as e:
                out = {"ok": False, "data": None, "error": str(e)}
            except (ValueError, TypeError, sqlite3.Error) as e:
                out = {"ok": False, "data": None, "error": "Petición inválida: %s" % e}
            payload = json.dumps(out).encode()
            self.send_response(200)
            self.send_header("Content-Type", "application/json; charset=utf-8")
            self.send_header("Content-Length", str(len(payload)))
            self.end_headers()
            self.wfile.write(payload)

        do_GET = responder
        do_POST = responder

        def log_message(self, fmt, *args):
            sys.stderr.write("backend: %s\n" % (fmt % args))

    return Handler


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8080)
    ap.add_argument("--db", default=":memory:")
    ap.add_argument("--uploads", default=None, help="folder for uploaded photos (a new temporary one by default)")
    args = ap.parse_args()
    uploads = args.uploads or tempfile.mkdtemp(prefix="controlmedico-uploads-")
    os.makedirs(uploads, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(Backend(args.db, uploads)))
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
