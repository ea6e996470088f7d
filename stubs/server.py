#!/usr/bin/env python3
"""Backend stand-in for the Connect2Guru app: python3 stubs/server.py [port]

The servers the app talks to cannot be had on this machine: its own web services
(MasterService, GuruService, UserService, RegistrationService .aspx), the 2factor.in OTP SMS
service, the geocoding service and the photo hosts. stubs/hosts maps their host names to
127.0.0.1; this one server answers them all on port 80 (or the given port), by path only.
It answers from in-memory state seeded from data.json: distances are computed; recommendations,
bookmarks, reviews, suggestions, messages, users, phones, fetch counts and OTP sessions change
as requests arrive; nothing is saved. The OTP service prints its code to stdout (the phone's
stand-in) instead of sending an SMS. Each request is logged to stdout in one line.
"""
import datetime, email.parser, itertools, json, math, os, random, re, struct, sys, threading, uuid, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json')) as f:
    D = json.load(f)

# Filter class in slot filter1..filter4 per category type, as FilterSubAdapter fills them.
SLOTS = {'1': ['BoardList', 'GradeList', 'SubjectList', 'GurukulTypeList'],
         '2': ['SkillList', 'AgeGroupList', None, 'GurukulTypeList'],
         '3': ['ExamList', 'GradeList', 'SubjectList', 'GurukulTypeList'],
         '4': ['SportsList', 'AgeGroupList', None, 'GurukulTypeList'],
         '5': [None, None, None, 'GurukulTypeList'],
         '6': ['StartDateList', 'AgeGroupList', None, 'GurukulTypeList']}
LIST_KEYS = ['RefGuruID', 'RefGuru_LocationID', 'RefCategoryID', 'GuruName', 'Locality',
             'ContactNumber', 'Recommand', 'distance', 'Review', 'State']
DETAIL_KEYS = ['IsContactNoVisible', 'RefGuru_LocationID', 'RefGuruID', 'GuruName', 'Qualification',
               'Recommand', 'Review', 'Experience', 'Locality', 'Address', 'CityState', 'distance',
               'ContactNumber', 'EmailID', 'WebSite', 'Details', 'Latitude', 'Longitude',
               'LocationImagesCount']
BOOKMARK_KEYS = ['RefGuru_LocationID', 'RefGuruID', 'GuruName', 'Locality', 'ContactNumber',
                 'distance', 'Recommand', 'Review', 'RefCategoryID']
CLASS_KEYS = ['Specialization', 'StartDate', 'EndDate', 'GurukulType', 'Frequency', 'Schedule',
              'Fees', 'Capacity']
FMT = '%m/%d/%Y %I:%M:%S %p'   # what DetailGuru parses: MM/dd/yyyy hh:mm:ss a
NEW_USER_FETCHES = 5

LOCK = threading.Lock()
SEQ = itertools.count(1)
LOCS = {g['RefGuru_LocationID']: g for g in D['gurus']}
GURU_IDS = {g['RefGuruID'] for g in D['gurus']}
USERS = {str(u['UserID']): dict(u, fetched=set()) for u in D['users']}
RECS = {loc: set() for loc in LOCS}  # user ids recommending a location, on top of SeedRecommand
MARKS = {}                           # (userid, locid) -> bookmark date
REVIEWS = {}                         # (userid, locid) -> {Rating, ReviewText, ReviewDate, seq}
ROWS = {}                            # (userid, locid) -> ID of the user's Guru_ReviewRecommand row
SUGGESTIONS, MESSAGES, OTPS = [], [], {}  # OTPS: session -> (phone, code)
for uid, loc, rating, text, date in D['reviews']:
    REVIEWS[uid, loc] = dict(Rating=rating, ReviewText=text, ReviewDate=date, seq=next(SEQ))
    ROWS[uid, loc] = str(len(ROWS) + 1)


def now():
    return datetime.datetime.now().strftime(FMT)


def out(rv, **kw):
    return {'Output': [dict(ReturnValue=rv, **kw)]}


def num(s):
    try:
        f = float(s)
    except (TypeError, ValueError):
        return 0.0
    return f if math.isfinite(f) else 0.0


def km(g, p):
    """Haversine distance from the request's latitude/longitude to the guru's place."""
    la1, lo1, la2, lo2 = map(math.radians, (num(p.get('latitude')), num(p.get('longitude')),
                                            num(g['Latitude']), num(g['Longitude'])))
    a = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 6371.0 * 2 * math.asin(math.sqrt(a))


def view(g, p, keys):
    loc = g['RefGuru_LocationID']
    v = dict(g, IsContactNoVisible='1', distance='%.2f' % km(g, p),
             Recommand=g['SeedRecommand'] + len(RECS[loc]),
             Review=sum(1 for (_, l) in REVIEWS if l == loc))
    return {k: str(v[k]) for k in keys}


def page(rows, p):
    try:
        n = max(int(p.get('pageno') or 1), 1)
    except ValueError:
        n = 1
    return rows[(n - 1) * 10:n * 10]


def user(uid):
    """The user with this id; one unknown to this run starts with the new user's fetch total."""
    if not uid:
        return None
    if uid not in USERS:
        USERS[uid] = dict(UserID=uid, FirstName='', LastName='', EmailID='', Password='', ContactNo='',
                          PhoneActive=False, TotalFetchCount=NEW_USER_FETCHES, CurrentFetchCount=0,
                          fetched=set())
    return USERS[uid]


def master(p):
    mode, cat = p.get('mode'), p.get('categoryid', '')
    if mode == 'CategoryList':
        return {'CategoryList': D['categories']}
    if mode == 'FilterList':
        f = D['filters'].get(cat, {})
        return {c: [{'ID': i, 'Name': n} for i, n in f[c].items()] for c in SLOTS.get(cat, []) if c in f}
    return out(0, ReturnMsg='Unknown mode')


def passes(g, cat, p):
    for i, cls in enumerate(SLOTS.get(cat, [])):
        wanted = {x.strip() for x in p.get('filter%d' % (i + 1), '').split(',') if x.strip()}
        if cls and wanted and not wanted & {str(x) for x in g['Filters'].get(cls, [])}:
            return False
    return True


def guru_service(p):
    mode, cat, loc, uid = (p.get(k, '').strip() for k in ('mode', 'categoryid', 'locationid', 'userid'))
    g = LOCS.get(loc)
    if mode == 'GuruList':
        found = [g for g in D['gurus'] if g['RefCategoryID'] == cat and passes(g, cat, p)]
        return {'GuruList': page([view(g, p, LIST_KEYS) for g in sorted(found, key=lambda g: km(g, p))], p)}
    if mode == 'GuruDetail':
        if not g:
            return {'GuruDetail': [], 'GuruCategoryDetail': [], 'Guru_ReviewRecommand': []}
        k, mine = (uid, loc), []
        if uid in RECS[loc] or k in MARKS or k in REVIEWS:
            r = REVIEWS.get(k, {})
            mine = [{'ID': ROWS[k], 'Recommand': '1' if uid in RECS[loc] else '0',
                     'ReviewText': r.get('ReviewText', ''), 'Rating': r.get('Rating', '0'),
                     'BookmarkDate': MARKS.get(k, ''), 'ReviewDate': r.get('ReviewDate', '')}]
        return {'GuruDetail': [view(g, p, DETAIL_KEYS)],
                'GuruCategoryDetail': [dict(zip(CLASS_KEYS, row)) for row in g['Classes']],
                'Guru_ReviewRecommand': mine}
    if mode == 'GuruDetail_UserLog':
        u = user(uid)
        if not g or not u:
            return out(0, ReturnMsg='Unknown location or missing userid')
        if loc in u['fetched']:
            rv = 0
        elif u['CurrentFetchCount'] >= u['TotalFetchCount']:
            rv = -1
        else:
            u['fetched'].add(loc)
            u['CurrentFetchCount'] += 1
            rv = 1
        return out(rv, CurrentFetchCount=u['CurrentFetchCount'], TotalFetchCount=u['TotalFetchCount'])
    return out(0, ReturnMsg='Unknown mode')


def user_service(p):
    mode, uid, loc = (p.get(k, '').strip() for k in ('mode', 'userid', 'locationid'))
    k = (uid, loc)
    if mode in ('Recommand', 'Bookmark', 'Review', 'ReviewDelete'):
        if not uid or loc not in LOCS:
            return out(0, ReturnMsg='Unknown location or missing userid')
        ROWS.setdefault(k, str(len(ROWS) + 1))
        if mode == 'Recommand':
            RECS[loc] ^= {uid}
        elif mode == 'Bookmark':
            if MARKS.pop(k, None) is None:
                MARKS[k] = now()
        elif mode == 'ReviewDelete':
            REVIEWS.pop(k, None)
        else:
            rating = str(int(num(p.get('rating'))))
            REVIEWS[k] = dict(Rating=rating, ReviewText=p.get('reviewtext', ''), ReviewDate=now(), seq=next(SEQ))
        return out(1, ReturnMsg='Done')
    if mode == 'ReviewList':
        rows = sorted(((u, r) for (u, l), r in REVIEWS.items() if l == loc), reverse=True,
                      key=lambda ur: (datetime.datetime.strptime(ur[1]['ReviewDate'], FMT), ur[1]['seq']))
        return {'ReviewList': [{'UserName': name(u), 'Rating': r['Rating'], 'ReviewText': r['ReviewText'],
                                'ReviewDate': r['ReviewDate']} for u, r in rows]}
    if mode == 'BookmarkList':
        found = sorted((LOCS[l] for (u, l) in MARKS if u == uid), key=lambda g: km(g, p))
        return {'BookmarkGuruList': page([view(g, p, BOOKMARK_KEYS) for g in found], p)}
    if mode == 'SuggestGuru':
        if not p.get('guruname', '').strip() or not p.get('gurucontactno', '').strip():
            return out(0, ReturnMsg="Please give the guru's name and contact number.")
        SUGGESTIONS.append(dict(p, date=now()))
        return out(1, ReturnMsg='Thank you, your suggestion for %s has been sent.' % p['guruname'].strip())
    if mode == 'ContactUs':
        missing = [f for f in ('name', 'emailid', 'message') if not p.get(f, '').strip()]
        if missing:
            return out(0, ReturnMsg='Please fill in: ' + ', '.join(missing))
        MESSAGES.append(dict(p, date=now()))
        return out(1, ReturnMsg='Thank you %s, we will get back to you soon.' % p['name'].strip())
    if mode in ('UpdateContactNumber', 'PhoneActivation', 'GetPhoneActiveStatus'):
        u = user(uid)
        if not u:
            return out(0, ReturnMsg='Missing userid')
        if mode == 'GetPhoneActiveStatus':
            return out(1 if u['PhoneActive'] else 0)
        if mode == 'PhoneActivation':
            u['PhoneActive'] = True
            return out(1, ReturnMsg='Phone activated')
        if not p.get('contactno', '').strip():
            return out(0, ReturnMsg='Missing contact number')
        u['ContactNo'], u['PhoneActive'] = p['contactno'].strip(), False
        return out(1, ReturnMsg='Contact number updated')
    return out(0, ReturnMsg='Unknown mode')


def name(uid):
    u = USERS.get(uid)
    full = u and ('%s %s' % (u['FirstName'], u['LastName'])).strip()
    return full or 'User %s' % uid


def register(p, files):
    mail, pw = p.get('emailid', '').strip(), p.get('password', '')
    if not mail or not pw:
        return out(0, ReturnMsg='Please give your e-mail and password.')
    u = next((u for u in USERS.values() if u['EmailID'].lower() == mail.lower()), None)
    if u and u['Password'] != pw:
        return out(0, ReturnMsg='Wrong password for this e-mail.')
    if u:
        msg = 'Welcome back %s.' % (u['FirstName'] or mail)
    else:
        uid = str(max([int(i) for i in USERS if i.isdigit()] + [0]) + 1)
        u = USERS[uid] = dict(UserID=uid, FirstName=p.get('firstname', '').strip(),
                              LastName=p.get('lastname', '').strip(), EmailID=mail, Password=pw,
                              ContactNo=p.get('contactno', '').strip(), PhoneActive=False,
                              TotalFetchCount=NEW_USER_FETCHES, CurrentFetchCount=0, fetched=set(),
                              Latitude=p.get('latitude', ''), Longitude=p.get('longitude', ''),
                              Image=files.get('userimg'))
        msg = 'Welcome %s, you are registered.' % (u['FirstName'] or mail)
    return out(1, UserID=int(u['UserID']), TotalFetchCount=u['TotalFetchCount'],
               CurrentFetchCount=u['CurrentFetchCount'], ReturnMsg=msg)


def geocode(p):
    words = re.findall(r'\w+', p.get('address', '').lower())
    hits = [pl for pl in D['places'] if words and all(w in (pl[0] + ' ' + pl[1]).lower() for w in words)]
    return {'results': [{'formatted_address': a, 'geometry': {'location': {'lat': la, 'lng': lo}}}
                        for _, a, la, lo in hits], 'status': 'OK' if hits else 'ZERO_RESULTS'}


def png(seed, size=64):
    """A solid PNG whose colour comes from seed."""
    h = zlib.crc32(seed.encode())
    raw = (b'\0' + bytes([h >> 16 & 255, h >> 8 & 255, h & 255]) * size) * size
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def image(kind, name):
    m = re.fullmatch(r'(\w+?)(?:_(\d+))?', name)
    if kind == 'ProfileImgs' and name in GURU_IDS:
        return png(kind + name)
    if kind == 'LocationImgs' and m and m[1] in LOCS:
        if m[2] is None or 1 <= int(m[2]) <= int(LOCS[m[1]]['LocationImagesCount']):
            return png(kind + name)
    return None


def route(path, p, files):
    if path == '/Services/MasterService.aspx':
        return master(p)
    if path == '/Services/GuruService.aspx':
        return guru_service(p)
    if path == '/Services/UserService.aspx':
        return user_service(p)
    if path == '/Services/RegistrationService.aspx':
        return register(p, files)
    if path == '/maps/api/geocode/json':
        return geocode(p)
    m = re.fullmatch(r'/API/V1/[^/]+/SMS/VERIFY/([^/]+)/([^/]+)', path)
    if m:
        if m[1] not in OTPS:
            return {'Status': 'Error', 'Details': 'Invalid Session'}
        if OTPS[m[1]][1] != m[2]:
            return {'Status': 'Error', 'Details': 'OTP Mismatch'}
        del OTPS[m[1]]
        return {'Status': 'Success', 'Details': 'OTP Matched'}
    m = re.fullmatch(r'/API/V1/[^/]+/SMS/([^/]+)/AUTOGEN(?:/[^/]*)?', path)
    if m:
        session, code = str(uuid.uuid4()), '%06d' % random.randrange(10 ** 6)
        OTPS[session] = (m[1], code)
        print('[SMS to %s] Your OTP is %s' % (m[1], code), flush=True)
        return {'Status': 'Success', 'Details': session}
    m = re.fullmatch(r'/Images/GuruImages/(ProfileImgs|LocationImgs)/([\w]+)\.jpg', path)
    return image(m[1], m[2]) if m else None


def read_form(h):
    """Fields and file parts of a POST body: multipart/form-data or url-encoded."""
    n = int(h.headers.get('Content-Length') or 0)
    body, ctype = h.rfile.read(n) if n else b'', h.headers.get('Content-Type', '')
    fields, files = {}, {}
    if ctype.startswith('multipart/'):
        msg = email.parser.BytesParser().parsebytes(b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
        for part in msg.get_payload() if msg.is_multipart() else []:
            key, data = part.get_param('name', header='content-disposition'), part.get_payload(decode=True) or b''
            if part.get_filename():
                files[key] = data
            else:
                fields[key] = data.decode('utf-8', 'replace')
    elif body:
        fields = {k: v[-1] for k, v in parse_qs(body.decode('utf-8', 'replace'), keep_blank_values=True).items()}
    return fields, files


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        p = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        fields, files = read_form(self) if self.command == 'POST' else ({}, {})
        p.update(fields)
        try:
            with LOCK:
                res = route(unquote(url.path), p, files)
            code = 200 if res is not None else 404
        except Exception as e:  # a broken request must not stop the server
            res, code = out(0, ReturnMsg='Server error: %s' % e), 500
        if isinstance(res, bytes):
            ctype, body = 'image/png', res
        else:
            ctype, body = 'application/json', json.dumps(res if res is not None else out(0, ReturnMsg='Not found')).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        shown = ['%s=%s' % (k, '***' if k == 'password' else v[:30]) for k, v in fields.items()]
        shown += ['%s=<%d bytes>' % (k, len(v)) for k, v in files.items()]
        form = ' [form: %s]' % ' '.join(shown) if shown else ''
        print('%s %s%s -> %d' % (self.command, self.path, form, code), flush=True)

    do_POST = do_GET

    def log_message(self, *args):  # replaced by the one line printed above
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    server = ThreadingHTTPServer(('0.0.0.0', port), Handler)
    print('Connect2Guru backend stand-in on port %d: %d categories, %d gurus'
          % (port, len(D['categories']), len(D['gurus'])), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
